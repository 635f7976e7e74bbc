/*
 * Forwards the activity and action to requireSignIn and returns its result.
 */
package common.app.util

import android.app.Activity
import com.standin.login.SignInStandIn

object LoginUtils {
    fun checkLogin(activity: Activity, action: () -> Unit) = SignInStandIn.requireSignIn(activity, action)
}
