/*
 * Keeps the last weather and city name and mirrors them in one ongoing, low-importance
 * notification. updateWeather stores both and calls refresh. refresh reads SwitchSettings on each
 * call, so calling it alone posts the stored weather or removes the notification by the switch's
 * current state.
 */
package app.location.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.core.app.AppContextHolder
import com.location.model.weather.WeatherResponse
import com.xy.weather.thunder.R
import common.prefs.core.SwitchSettings

/** The default city's weather as a notification, shown while the settings switch is on. */
object WeatherIconUtils {
    const val NOTIFICATION_ID = 1001
    private const val CHANNEL_ID = "weather"

    /**
     * Null until the first updateWeather; while null, refresh only cancels.
     */
    private var lastWeather: WeatherResponse? = null
    private var lastCity: String = ""

    fun updateWeather(weather: WeatherResponse, cityName: String) {
        lastWeather = weather
        lastCity = cityName
        refresh()
    }

    /** Posts the last weather when the switch is on, otherwise removes the notification. */
    fun refresh() {
        val context = AppContextHolder.getContext()
        val manager = NotificationManagerCompat.from(context)
        val weather = lastWeather
        // Cancelling an id that is not shown does nothing, so this runs on every refresh without
        // harm.
        if (!SwitchSettings.getInstance().isEnabled() || weather == null) {
            manager.cancel(NOTIFICATION_ID)
            return
        }
        // Notification channels exist from API 26 on; creating one again with the same id does not
        // add a second.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "天气", NotificationManager.IMPORTANCE_LOW))
        }
        // Ongoing, so the user cannot swipe it away; a null temperature shows as "--°C".
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(iconFor(weather.weather))
            .setContentTitle(lastCity)
            .setContentText("${weather.weather ?: ""} ${weather.temperature ?: "--"}°C")
            .setOngoing(true)
            .build()
        // The fixed id makes each post replace the previous one.
        manager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Checked in order, so a condition holding both 雪 and 雨 gets the snow icon; null or no match
     * falls back to cloudy.
     */
    private fun iconFor(condition: String?): Int {
        val c = condition ?: ""
        return when {
            c.contains("雪") -> R.drawable.core_weather_snow
            c.contains("雨") -> R.drawable.core_weather_rain
            c.contains("晴") -> R.drawable.core_weather_sunny
            else -> R.drawable.core_weather_cloudy
        }
    }
}
