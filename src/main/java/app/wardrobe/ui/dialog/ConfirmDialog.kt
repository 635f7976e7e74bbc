/*
 * Delete only calls the callback and leaves the dialog open; cancel just dismisses. Views are
 * wired in onCreate, on first show, and the callback is read at tap time, so it may be set before
 * or after show; with none set, delete does nothing.
 */
package app.wardrobe.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.xy.weather.thunder.R

/** Asks before a piece is deleted; the caller dismisses it after [Callback.delete]. */
class ConfirmDialog(activity: Activity) : Dialog(activity) {
    interface Callback {
        fun delete()
    }

    private var callback: Callback? = null

    fun setListener(callback: Callback) {
        this.callback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wardrobe_dialog_confirm)
        findViewById<View>(R.id.wardrobe_delete).setOnClickListener { callback?.delete() }
        findViewById<View>(R.id.wardrobe_cancel).setOnClickListener { dismiss() }
    }
}
