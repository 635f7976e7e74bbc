package app.location.util

import android.view.View

object ClickUtil {
    interface Listener { fun onClick() }

    fun setOnClick(view: View, listener: Listener) = view.setOnClickListener { listener.onClick() }
}
