package common.util.core

import app.privacy.util.PrivacyHelper
import com.core.app.AppContextHolder

object InitUtils {
    /** Runs the start-up that waits for the privacy agreement, once it is agreed. */
    fun init() {
        if (PrivacyHelper.isAgreed()) (AppContextHolder.getHolder() as AppContextHolder).initApp()
    }
}
