package common.util.core

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtils {
    /** Pads the title bar by the status bar's height, so it sits below it. */
    fun fitTitleBar(activity: Activity, titleBar: View) = ImmersionBar.setTitleBar(activity, titleBar)
}
