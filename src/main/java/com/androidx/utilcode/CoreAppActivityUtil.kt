package com.androidx.utilcode

import android.app.Activity

/** The app's open activities, oldest first. */
class CoreAppActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    /** Destroyed activities are dropped on every call, so the list keeps only live ones. */
    fun addActivity(activity: Activity) {
        activities.removeAll { it.isDestroyed }
        if (!activity.isDestroyed && activity !in activities) activities.add(activity)
    }

    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls && !it.isDestroyed }

    fun popAllActivity() {
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        fun getInstance(): CoreAppActivityUtil = instance
    }
}
