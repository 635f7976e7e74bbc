/*
 * Offers gallery, camera or cancel. Each choice closes the dialog first and then tells the
 * listener; cancel only closes. Views are wired in onCreate, on first show, and the listener is
 * read at tap time, so it may be set before or after show.
 */
package app.wardrobe.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.xy.weather.thunder.R

/** Asks where a new piece comes from: the gallery or the camera. */
class AvatarDialog(activity: Activity) : Dialog(activity) {
    interface Listener {
        fun onGallery()
        fun onCamera()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.wardrobe_dialog_avatar)
        findViewById<View>(R.id.wardrobe_gallery).setOnClickListener { dismiss(); listener?.onGallery() }
        findViewById<View>(R.id.wardrobe_camera).setOnClickListener { dismiss(); listener?.onCamera() }
        findViewById<View>(R.id.wardrobe_cancel).setOnClickListener { dismiss() }
    }
}
