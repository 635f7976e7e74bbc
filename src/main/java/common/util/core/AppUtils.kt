/*
 * Reads the installed app's version name from the package manager, empty when absent.
 */
package common.util.core

import com.core.app.AppContextHolder

object AppUtils {
    fun getVersionName(): String {
        val context = AppContextHolder.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
