// Stand-in for the sign-in service, which is not served here: the user always counts as signed in.
package com.standin.login

import android.app.Activity

object SignInStandIn {
    fun isSignedIn(): Boolean = true

    fun requireSignIn(activity: Activity?, action: () -> Unit) {
        if (isSignedIn()) action()
    }
}
