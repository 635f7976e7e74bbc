package app.location.util

import android.view.View

object ViewClickHelper {
    interface OnClickListener { fun onClick() }
    interface OnClickCallback { fun onClick() }
    interface ClickListener { fun onClick() }
    interface InputDialog { fun onClick() }
    interface OnEventClickListener { fun onEventClick() }
    interface Listener { fun onClick() }

    fun setOnClick(view: View, listener: OnClickListener) = view.setOnClickListener { listener.onClick() }

    fun setOnClick(view: View, callback: OnClickCallback) = view.setOnClickListener { callback.onClick() }

    fun setOnClick(view: View, listener: Listener) = view.setOnClickListener { listener.onClick() }

    fun setClickListener(view: View, listener: ClickListener) = view.setOnClickListener { listener.onClick() }

    fun setClickListener(view: View, listener: InputDialog) = view.setOnClickListener { listener.onClick() }

    fun setOnEventClickListener(view: View, listener: OnEventClickListener) =
        view.setOnClickListener { listener.onEventClick() }
}
