/*
 * Shared UI helpers: the app's theme resource, a banner ad placed into a given container, and a
 * two-button confirmation dialog where only the positive button runs the caller's action.
 */
package app.common.util

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import com.standin.ads.AdStandIn
import com.xy.weather.thunder.R

object ThemeUtil {
    /**
     * A getter, so every read returns the same style resource.
     */
    val theme: Int get() = R.style.AppTheme
}

fun showBanner(activity: Activity, container: ViewGroup) = AdStandIn.showBanner(activity, container)

/** Asks before a change is kept; [onConfirm] runs only on 确定. */
fun showConfirmDialog(activity: Activity, onConfirm: () -> Unit) {
    // The negative button has no listener, so it only dismisses.
    AlertDialog.Builder(activity)
        .setTitle("提示")
        .setMessage("确定使用当前的选择吗？")
        .setNegativeButton("取消", null)
        .setPositiveButton("确定") { _, _ -> onConfirm() }
        .show()
}
