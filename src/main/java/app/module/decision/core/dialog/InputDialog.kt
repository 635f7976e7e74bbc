/*
 * A title-less dialog over the shared decision layout with one single-line field prefilled with
 * title. Confirm passes the field's current text to the listener and does not dismiss the dialog.
 */
package app.module.decision.core.dialog

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.xy.weather.thunder.R

/** Edits the decision title. */
class InputDialog(activity: Activity, title: String) : Dialog(activity) {
    interface ConfirmListener {
        fun onConfirm(content: String)
    }

    /**
     * Null until setConfirmListener; a confirm before then is ignored.
     */
    private var listener: ConfirmListener? = null
    private val input = EditText(activity).apply { setText(title); setSingleLine() }

    init {
        // Must come before setContentView, which fixes the window's features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_decision)
        findViewById<TextView>(R.id.decision_dialog_title).setText(R.string.decision_edit_title)
        findViewById<LinearLayout>(R.id.decision_dialog_fields).addView(input)
        findViewById<TextView>(R.id.decision_dialog_confirm).setOnClickListener {
            listener?.onConfirm(input.text.toString())
        }
    }

    fun setConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }
}
