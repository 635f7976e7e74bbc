package app.location.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.core.app.AppContextHolder

object ToastUtils {
    fun show(msg: String?) = showShort(msg)

    /** Callers on a background thread get the toast posted to the main thread. */
    fun showShort(msg: String?) {
        if (msg.isNullOrEmpty()) return
        val toast = Runnable { Toast.makeText(AppContextHolder.getContext(), msg, Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) toast.run() else Handler(Looper.getMainLooper()).post(toast)
    }
}
