package app.location.util

import android.content.Context
import android.content.pm.PackageManager

object ChannelUtil {
    /** The UMENG_CHANNEL meta-data of the manifest, or "" when it is absent. */
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString("UMENG_CHANNEL") ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        ""
    }
}
