/*
 * Builds dialogs on one shared confirm layout: bindConfirm fills the title and message, cancel
 * only dismisses, and confirm dismisses before running the callback. CancelDialog chooses its text
 * by type, with any value but 0 giving the second step, and passes confirm on to its listener. The
 * lambda reads the listener at click time, so one set after construction still applies. Without a
 * listener, confirm just closes the dialog.
 */
package common.dialog.core

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.xy.weather.thunder.R

/** Binds the shared confirm layout: cancel dismisses, confirm dismisses and runs [onConfirm]. */
internal fun Dialog.bindConfirm(title: String, message: String, onConfirm: () -> Unit) {
    setContentView(R.layout.dialog_confirm)
    findViewById<TextView>(R.id.dialog_title).text = title
    findViewById<TextView>(R.id.dialog_message).text = message
    findViewById<View>(R.id.dialog_cancel).setOnClickListener { dismiss() }
    findViewById<View>(R.id.dialog_confirm).setOnClickListener {
        dismiss()
        onConfirm()
    }
}

/** Account cancelling: type 0 is the agreement-cancel step, type 1 the account-cancel step. */
class CancelDialog(activity: Activity, type: Int) : Dialog(activity, R.style.CustomDialog) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    init {
        if (type == 0) {
            bindConfirm("注销账号", "注销账号将撤回您对用户协议和隐私政策的同意，并清除本机保存的城市等数据。") { listener?.onConfirm() }
        } else {
            bindConfirm("确认注销", "注销后数据无法恢复，确定要注销账号吗？") { listener?.onConfirm() }
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }
}
