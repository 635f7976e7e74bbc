package common.dialog.core

import android.app.Activity
import android.app.Dialog
import com.xy.weather.thunder.R

/** Asks before the user's agreement to the privacy and user agreements is withdrawn. */
class RevokeDialog(activity: Activity) : Dialog(activity, R.style.CustomDialog) {
    interface OnConfirmListener {
        fun onConfirm()
    }

    private var listener: OnConfirmListener? = null

    init {
        bindConfirm("撤销同意", "撤销对隐私政策和用户协议的同意后，将清除本机数据并退出应用。") { listener?.onConfirm() }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.listener = listener
    }
}
