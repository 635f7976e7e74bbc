package app.shared.core

import android.app.Activity
import com.standin.ads.AdStandIn

/** Ad wrapper: shows a video ad, then runs what follows it. */
object ActivityUtils {
    fun preloadVideoJump(activity: Activity, next: () -> Unit) = AdStandIn.showVideo(activity, next)
}
