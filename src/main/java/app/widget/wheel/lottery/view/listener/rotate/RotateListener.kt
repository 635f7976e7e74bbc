package app.widget.wheel.lottery.view.listener.rotate

import android.animation.ValueAnimator
import android.widget.ImageView

interface RotateListener {
    fun onBeforeRotate(goImg: ImageView?)
    fun onRotating(animator: ValueAnimator?)
    fun onCenterClick(i: Int)

    /** [i] is the 1-based sector the wheel stopped on. */
    fun onRotateEnd(i: Int, des: String)
}
