package common.tools.util

import android.provider.Settings
import app.location.util.PrefsUtil
import com.core.app.AppContextHolder
import java.util.UUID

object DeviceUtils {
    /** The device's ANDROID_ID; without one, an id made once and kept in the preferences. */
    fun getDeviceId(): String {
        val androidId = Settings.Secure.getString(AppContextHolder.getContext().contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        return PrefsUtil.getString("device_id").ifEmpty {
            UUID.randomUUID().toString().also { PrefsUtil.put("device_id", it) }
        }
    }
}
