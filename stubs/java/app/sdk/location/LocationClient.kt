// Stand-in for the AMap location client (a device's location service), which is not served here.
// When started it reports, on the main thread, the fix set by LocationClient.setMockFix(...) or by the
// system property "standin.location" ("province,city,district,adCode"); with neither, an error fix.
package app.sdk.location

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption

fun interface LocationListener {
    fun onLocationChanged(location: AMapLocation?)
}

class LocationClient(context: Context) {
    private val handler = Handler(Looper.getMainLooper())
    private var listener: LocationListener? = null

    fun setLocationListener(listener: LocationListener) { this.listener = listener }

    fun setLocationOption(option: AMapLocationClientOption) {}

    fun startLocation() {
        val fix = currentFix()
        handler.post { listener?.onLocationChanged(fix) }
    }

    fun stopLocation() = handler.removeCallbacksAndMessages(null)

    /** Like the SDK's, a destroyed client reports nothing more. */
    fun onDestroy() { listener = null }

    companion object {
        private var mockFix: AMapLocation? = null

        @JvmStatic
        fun setMockFix(fix: AMapLocation?) { mockFix = fix }

        private fun currentFix(): AMapLocation {
            mockFix?.let { return it }
            val p = System.getProperty("standin.location")?.split(",")
            if (p != null && p.size == 4) return AMapLocation(p[0], p[1], p[2], p[3])
            return AMapLocation().apply { errorCode = 12; errorInfo = "no location fix" }
        }
    }
}
