package app.action.util

import android.app.Activity
import com.standin.ads.AdStandIn

/** Runs [block] after the ad shown on a click. */
fun runClickAction(activity: Activity, block: () -> Unit) = AdStandIn.showVideo(activity, block)

/** Runs [block] after the ad shown on a confirm. */
fun runConfirmAction(activity: Activity, block: () -> Unit) = AdStandIn.showVideo(activity, block)
