package common.util.core

import android.os.SystemClock
import android.view.View
import app.location.util.ViewClickHelper

/** Like setClickListener, but a click within [ms] of the last handled one is ignored. */
fun ViewClickHelper.setOnThrottledClick(view: View, callback: ViewClickHelper.ClickListener, ms: Long) {
    var last = 0L
    view.setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == 0L || now - last >= ms) {
            last = now
            callback.onClick()
        }
    }
}
