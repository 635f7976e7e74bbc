package app.shared.core

import android.app.Activity
import com.standin.ads.AdStandIn

/** Ad wrappers: each shows its ad, then runs what follows it. */
object ActivityUtils {
    fun return_app_worker(activity: Activity, next: () -> Unit) = AdStandIn.showVideo(activity, next)

    fun preloadVideoJump(activity: Activity, next: () -> Unit) = AdStandIn.showVideo(activity, next)
}
