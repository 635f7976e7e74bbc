/*
 * Whether the agreement was accepted; false until setAgreed stores a value.
 */
package app.privacy.util

import app.location.util.PrefsUtil

object PrivacyHelper {
    private const val KEY = "privacy_agreed"

    fun isAgreed(): Boolean = PrefsUtil.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) = PrefsUtil.putBoolean(KEY, agreed)
}
