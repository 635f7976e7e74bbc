/*
 * Draws a wheel of coloured sectors from a Config and spins it with a ValueAnimator to a requested
 * sector, reporting start, progress and end to a RotateListener. angle is the state that onDraw
 * and randomChoose share: onDraw turns every sector by it and the animator drives it. The end
 * handler stores the landed sector in lastIndex, which a tap on the centre disc reports. Nothing
 * is drawn before setConfig supplies a config.
 */
package com.minozo.msnmgsg.clakleawe.damasg

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.widget.wheel.lottery.view.listener.rotate.RotateListener
import com.xy.weather.thunder.R
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/** A wheel of sectors; sector 1 starts centred under the pointer at the top, the rest follow clockwise. */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Chainable settings; each setter returns the Config. Colours repeat across sectors, and
     * setColors ignores an empty array, which keeps the modulo in onDraw from dividing by zero.
     */
    class Config {
        internal var colorList: Array<Int> = arrayOf(Color.WHITE)
        internal var descList: Array<String> = emptyArray()
        internal var iconList: List<Bitmap> = emptyList()
        internal var kind = 1
        internal var count = 0
        internal var turns = 1
        internal var textCol = Color.BLACK
        internal var textPx = 36f

        fun setColors(colors: Array<Int>) = apply { if (colors.isNotEmpty()) colorList = colors }
        fun setDescriptions(descriptions: Array<String>) = apply { descList = descriptions }
        fun setIcons(icons: List<Bitmap>) = apply { iconList = icons }

        /** 1: sectors show their icons; otherwise text only. */
        fun setType(type: Int) = apply { kind = type }
        fun setTypeNum(num: Int) = apply { count = num }
        fun setMinTimes(times: Int) = apply { turns = times }
        fun setTextColor(color: Int) = apply { textCol = color }
        fun setTextSize(size: Int) = apply { textPx = size.toFloat() }
        fun build() = apply { require(count > 0) { "typeNum must be positive" } }
    }

    private var config: Config? = null
    private var listener: RotateListener? = null
    private var angle = 0f
    private var lastIndex = 0
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val oval = RectF()
    private val pointer = Path()
    private val centreText = context.getString(R.string.decision_center)

    fun setConfig(config: Config?) {
        this.config = config
        invalidate()
    }

    fun setRotateListener(listener: RotateListener?) {
        this.listener = listener
    }

    /**
     * Half the shorter side less 4 px, which leaves room for the 4 px outline; a 400 by 300 view
     * gives 146.
     */
    private fun radius() = min(width, height) / 2f - 4f

    private fun centreRadius() = radius() * 0.2f

    override fun onDraw(canvas: Canvas) {
        val c = config ?: return
        val cx = width / 2f
        val cy = height / 2f
        val r = radius()
        val sweep = 360f / c.count
        oval.set(cx - r, cy - r, cx + r, cy + r)
        textPaint.color = c.textCol
        textPaint.textSize = c.textPx
        paint.style = Paint.Style.FILL
        canvas.save()
        canvas.rotate(angle, cx, cy)
        for (i in 0 until c.count) {
            paint.color = c.colorList[i % c.colorList.size]
            // Index i spans i*sweep - 90 plus or minus sweep/2, so at angle 0 index 0 is centred
            // straight up. With 4 sectors, index 0 covers -135 to -45 and index 1 covers -45 to
            // 45.
            canvas.drawArc(oval, i * sweep - 90 - sweep / 2, sweep, true, paint)
            canvas.save()
            // The text is placed straight up at 0.72r and then turned by i*sweep. That carries it
            // to the middle of sector i, facing outward.
            canvas.rotate(i * sweep, cx, cy)
            canvas.drawText(c.descList.getOrElse(i) { "" }, cx, cy - r * 0.72f, textPaint)
            canvas.restore()
            val icon = c.iconList.getOrNull(i)
            if (c.kind == 1 && icon != null) {
                // Icons come turned already (rotateBitmaps), so they are only placed here.
                val a = Math.toRadians(i * sweep - 90.0)
                val x = cx + r * 0.42f * cos(a).toFloat()
                val y = cy + r * 0.42f * sin(a).toFloat()
                val h = r * 0.15f
                canvas.drawBitmap(icon, null, RectF(x - h, y - h, x + h, y + h), null)
            }
        }
        // Restores the unspun canvas, so the outline, pointer and centre disc stay fixed while the
        // sectors turn.
        canvas.restore()
        paint.color = c.textCol
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f
        canvas.drawCircle(cx, cy, r, paint)
        paint.style = Paint.Style.FILL
        val cr = centreRadius()
        pointer.reset()
        pointer.moveTo(cx, cy - cr * 1.6f)
        pointer.lineTo(cx - cr * 0.5f, cy - cr * 0.7f)
        pointer.lineTo(cx + cr * 0.5f, cy - cr * 0.7f)
        pointer.close()
        canvas.drawPath(pointer, paint)
        canvas.drawCircle(cx, cy, cr, paint)
        textPaint.color = Color.WHITE
        textPaint.textSize = cr * 0.6f
        canvas.drawText(centreText, cx, cy + cr * 0.2f, textPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches outside the centre disc get default handling. Inside it, each event is consumed
        // so that ACTION_UP arrives. An up reports lastIndex unless a spin is running; lastIndex
        // is 0 before any spin has ended.
        if (hypot(event.x - width / 2f, event.y - height / 2f) > centreRadius()) return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP && animator?.isRunning != true) listener?.onCenterClick(lastIndex)
        return true
    }

    /** Spins at least minTimes full turns and stops with sector [n] (1-based) under the pointer. */
    fun randomChoose(n: Int) {
        val c = config ?: return
        if (animator?.isRunning == true || n !in 1..c.count) return
        val sweep = 360f / c.count
        // Rotation that brings 1-based sector n under the pointer, since its index n - 1 sits (n -
        // 1)*sweep clockwise from the top. With 4 sectors, n = 1 gives 0 and n = 2 gives 270.
        val target = (360f - (n - 1) * sweep) % 360f
        // Forward distance from angle to target, in [0, 360); the second modulo lifts negative
        // remainders. Angle 270 and target 0 give -270 + 360 = 90.
        val delta = ((target - angle) % 360f + 360f) % 360f
        listener?.onBeforeRotate(null)
        animator = ValueAnimator.ofFloat(angle, angle + c.turns * 360f + delta).apply {
            duration = 3000L + c.turns * 20L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                angle = it.animatedValue as Float
                invalidate()
                listener?.onRotating(it)
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // angle + turns*360 + delta equals target plus whole turns. Snapping to target
                    // therefore draws the same pose while keeping angle within [0, 360) across
                    // spins.
                    angle = target
                    invalidate()
                    // Inverts target: with 4 sectors, angle 270 gives 90 / 90 = 1, so sector 2.
                    // The last % count turns a rounded count back to 0 before the + 1.
                    lastIndex = ((360f - angle) % 360f / sweep).roundToInt() % c.count + 1
                    listener?.onRotateEnd(lastIndex, c.descList.getOrElse(lastIndex - 1) { "" })
                }
            })
            start()
        }
    }

    companion object {
        /** Turns icon i by i / size of a full turn, the angle of sector i + 1. */
        @JvmStatic
        fun rotateBitmaps(list: MutableList<Bitmap>): MutableList<Bitmap> = list.mapIndexed { i, b ->
            val m = Matrix().apply { setRotate(i * 360f / list.size) }
            Bitmap.createBitmap(b, 0, 0, b.width, b.height, m, true)
        }.toMutableList()
    }
}
