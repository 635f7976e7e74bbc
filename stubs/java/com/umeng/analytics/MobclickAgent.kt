// Stand-in for Umeng analytics, which is not served here: it records what the app reports.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    /** The channel given at init, or null before the app is initialised. */
    var channel: String? = null
    val events = mutableListOf<String>()

    fun init(context: Context, channel: String) {
        this.channel = channel
    }

    fun onEvent(context: Context, eventId: String) {
        events.add(eventId)
    }
}
