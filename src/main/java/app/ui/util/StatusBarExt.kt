package app.ui.util

import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** Moves the view's content below the status bar by padding its top by the bar's height. */
fun adjustForStatusBar(view: View) {
    view.setPadding(view.paddingLeft, view.paddingTop + ImmersionBar.getStatusBarHeight(view.context),
        view.paddingRight, view.paddingBottom)
}
