package core.access.helper

import android.app.Activity

/** Runs [block] only while [activity] is still alive (not finishing or destroyed). */
fun runIfAllowed(activity: Activity, block: () -> Unit) {
    if (!activity.isFinishing && !activity.isDestroyed) block()
}
