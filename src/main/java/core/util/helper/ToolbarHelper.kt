package core.util.helper

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import com.gyf.immersionbar.ImmersionBar

object ToolbarHelper {
    /** Pads the toolbar by the status bar's height, so it sits below it. */
    fun setupToolbar(activity: Activity, toolbar: Toolbar) = ImmersionBar.setTitleBar(activity, toolbar)
}
