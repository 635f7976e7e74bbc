// Stand-in for the ad SDK (banners, interstitial and reward videos), which is not served here.
// It shows no ad: a banner slot stays empty and a video wrapper just runs what follows it.
package com.standin.ads

import android.app.Activity
import android.view.ViewGroup

object AdStandIn {
    /** Records every slot asked for, so a caller can see that its wrapper ran. */
    val requests = mutableListOf<String>()

    fun showBanner(activity: Activity?, container: ViewGroup?) {
        requests.add("banner")
        container?.removeAllViews()
    }

    fun showVideo(activity: Activity?, next: () -> Unit) {
        requests.add("video")
        next()
    }
}
