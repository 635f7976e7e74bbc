/*
 * Builds the agreement text with two clickable labels, each opening the stored agreement page by
 * its key and title. The text goes into a dialog that neither back nor an outside tap can close,
 * so only 同意 or 不同意 dismisses it, each calling the callback. The shown dialog is returned.
 */
package app.ui.widget.dialog.privacy.agreement

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.location.util.DensityUtils
import common.page.core.web.WebPageLauncher

/** The first-run agreement: its two links open the stored agreement pages. */
object PrivacyDialog {
    interface Callback {
        fun onAgree()
        fun onRefuse()
    }

    fun show(activity: Activity, callback: Callback): AlertDialog {
        val text = SpannableStringBuilder("欢迎使用！请您阅读并同意")
        link(activity, text, "《用户协议》", "user_agreement", "用户协议")
        text.append("和")
        link(activity, text, "《隐私政策》", "privacy_agreement", "隐私协议")
        text.append("。我们仅在提供天气服务所需的范围内使用您的信息，同意后方可使用本应用。")
        // 20dp on the left, top and right, with no bottom padding.
        val pad = DensityUtils.dp2px(20f)
        val message = TextView(activity).apply {
            setPadding(pad, pad, pad, 0)
            this.text = text
            // Without LinkMovementMethod the ClickableSpans would not receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        return AlertDialog.Builder(activity)
            .setTitle("用户协议与隐私政策")
            .setView(message)
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> callback.onRefuse() }
            .setPositiveButton("同意") { _, _ -> callback.onAgree() }
            .show()
    }

    private fun link(activity: Activity, text: SpannableStringBuilder, label: String, key: String, title: String) {
        // Taken before the append, so the span covers exactly the label: after the 12-character
        // opening, 《用户协议》 spans 12 to 18.
        val start = text.length
        text.append(label)
        // EXCLUSIVE_EXCLUSIVE keeps text appended right after, such as 和, out of the link.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = WebPageLauncher.openAgreement(activity, key, title)
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
}
