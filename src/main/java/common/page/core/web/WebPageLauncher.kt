/*
 * Starts WebPageActivity with url and title extras; openAgreement first reads the url from
 * PrefsUtil under the given key. Null values are passed on as extras unchanged.
 */
package common.page.core.web

import android.app.Activity
import android.content.Intent
import app.location.util.PrefsUtil

object WebPageLauncher {
    fun openUrl(activity: Activity, url: String?, title: String?) {
        activity.startActivity(
            Intent(activity, WebPageActivity::class.java).putExtra("url", url).putExtra("title", title)
        )
    }

    /** Opens the agreement URL that the splash stored under [key]. */
    fun openAgreement(activity: Activity, key: String, title: String?) =
        openUrl(activity, PrefsUtil.getString(key), title)
}
