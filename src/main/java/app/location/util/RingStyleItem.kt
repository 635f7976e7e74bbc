package app.location.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Status-bar helper: a transparent status bar over the page, the page's top bar padded below it. */
object RingStyleItem {
    fun bind(activity: Activity, root: View) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(true).titleBar(root).init()
    }

    /** Light bar: dark icons for a light page; otherwise light icons for a dark page. */
    fun setLightStatusBar(activity: Activity, light: Boolean) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(light).init()
    }

    /** Enabled: the page draws under a transparent status bar; disabled: the bar is white and the page below it. */
    fun setRingStyleEnabled(activity: Activity, enabled: Boolean) {
        val bar = ImmersionBar.with(activity).statusBarDarkFont(true)
        if (enabled) bar.transparentStatusBar() else bar.statusBarColor(android.R.color.white).fitsSystemWindows(true)
        bar.init()
    }
}
