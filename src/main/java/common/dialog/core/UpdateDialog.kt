/*
 * Shows a version prompt built in init from its arguments. With mustUpdate, back, outside taps and
 * the later button are all disabled, and the update button opens the link but leaves the dialog
 * up. Otherwise, later dismisses, and update opens the link and then dismisses.
 */
package common.dialog.core

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.xy.weather.thunder.R

/** Shows a new version and its notes; 立即更新 opens [downloadUrl]. A [mustUpdate] dialog cannot be dismissed. */
class UpdateDialog(
    activity: Activity,
    versionId: String,
    versionBody: String,
    downloadUrl: String,
    mustUpdate: Boolean
) : Dialog(activity, R.style.CustomDialog) {

    init {
        setContentView(R.layout.dialog_update)
        setCancelable(!mustUpdate)
        setCanceledOnTouchOutside(!mustUpdate)
        findViewById<TextView>(R.id.update_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.update_body).text = versionBody
        findViewById<View>(R.id.update_later).apply {
            visibility = if (mustUpdate) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<View>(R.id.update_now).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) dismiss()
        }
    }
}
