/*
 * Lets a no-argument callback object act as a view's click listener.
 */
package app.location.util

import android.view.View

object ViewClickHelper {
    interface ClickListener { fun onClick() }

    fun setClickListener(view: View, listener: ClickListener) = view.setOnClickListener { listener.onClick() }
}
