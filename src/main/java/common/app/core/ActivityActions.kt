package common.app.core

import android.app.Activity
import android.view.View

object ActivityActions {
    /** Runs the action unless the activity is already closing. */
    fun perform(activity: Activity, action: () -> Unit) {
        if (!activity.isFinishing) action()
    }

    fun onClick(view: View, action: () -> Unit) = view.setOnClickListener { action() }
}
