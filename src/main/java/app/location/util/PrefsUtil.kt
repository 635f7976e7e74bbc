/*
 * Typed reads and writes over the single private preferences file NAME, opened through the context
 * from AppContextHolder.
 */
package app.location.util

import android.content.Context
import android.content.SharedPreferences
import com.core.app.AppContextHolder

object PrefsUtil {
    const val NAME = "app_prefs"

    /**
     * Looked up on each access rather than stored.
     */
    private val prefs: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    fun put(key: String, value: String?) = putString(key, value)

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    /**
     * apply() updates the in-memory values at once and writes to disk in the background; a null
     * value removes the key.
     */
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    /**
     * A missing key yields default, which is "" unless given.
     */
    fun getString(key: String, default: String = ""): String = prefs.getString(key, null) ?: default

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, default: Boolean = false): Boolean = prefs.getBoolean(key, default)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
}
