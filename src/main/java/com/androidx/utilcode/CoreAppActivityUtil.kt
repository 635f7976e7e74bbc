/*
 * One shared list of activities, in the order added and without duplicates, for lookup by class
 * and for finishing them all at once.
 */
package com.androidx.utilcode

import android.app.Activity

/** The app's open activities, oldest first. */
class CoreAppActivityUtil private constructor() {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        if (activity !in activities) activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    /**
     * Exact class match, subclasses excluded; the latest added one not yet destroyed wins.
     */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls && !it.isDestroyed }

    fun popAllActivity() {
        // Loops over a copy, so removeActivity calls made while finishing cannot disturb the loop.
        activities.toList().forEach { if (!it.isFinishing) it.finish() }
        activities.clear()
    }

    companion object {
        private val instance = CoreAppActivityUtil()

        fun getInstance(): CoreAppActivityUtil = instance
    }
}
