/*
 * Shows one single-line field per option, in order, on the shared decision layout. Confirm writes
 * every field's text, edited or not, through DecisionStore.saveOptions in the same order,
 * replacing the stored options, then calls the listener; the dialog stays open.
 */
package app.module.decision.core.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.module.decision.core.store.DecisionStore
import com.xy.weather.thunder.R

/** Edits the wheel's options, one field each, and stores them on confirm. */
class MultiFieldDialog(activity: Activity, options: Array<String>) : Dialog(activity) {
    interface ConfirmListener {
        fun onConfirm()
    }

    private var listener: ConfirmListener? = null
    /**
     * Built once from options, so there are exactly options.size fields; empty options give no
     * fields and a confirm stores an empty array.
     */
    private val fields = options.map { EditText(activity).apply { setText(it); setSingleLine() } }

    init {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_decision)
        findViewById<TextView>(R.id.decision_dialog_title).setText(R.string.decision_edit_options)
        val box = findViewById<LinearLayout>(R.id.decision_dialog_fields)
        fields.forEach { box.addView(it) }
        findViewById<TextView>(R.id.decision_dialog_confirm).setOnClickListener {
            DecisionStore.saveOptions(fields.map { it.text.toString() }.toTypedArray())
            listener?.onConfirm()
        }
    }

    fun setConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }
}
