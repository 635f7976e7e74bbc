package common.prefs.core

import app.location.util.PrefsUtil
import app.location.util.WeatherIconUtils

/** The settings switch for the weather notification. */
class SwitchSettings private constructor() {
    fun isEnabled(): Boolean = PrefsUtil.getBoolean(KEY)

    /** Stores the choice and shows or removes the notification to match it. */
    fun setEnabled(enabled: Boolean) {
        PrefsUtil.putBoolean(KEY, enabled)
        WeatherIconUtils.refresh()
    }

    companion object {
        private const val KEY = "weather_notification"
        private val instance = SwitchSettings()

        fun getInstance(): SwitchSettings = instance
    }
}
