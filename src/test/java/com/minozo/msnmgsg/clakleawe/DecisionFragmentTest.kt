/*
 * Robolectric tests for the decision screen. They check that an edited title is shown and still
 * appears in a fresh fragment, that a tap on the wheel's centre opens the option editor and each
 * spin becomes a record the detail screen lists, and that WheelView.randomChoose stops on the
 * sector it is given. The helpers work as one flow: open() attaches the fragment to a new activity
 * and drains the main looper, fields() and confirm() act on whichever dialog was created last, and
 * idle(n) moves Robolectric's clock forward so delayed work such as a spin can finish.
 */
package com.minozo.msnmgsg.clakleawe

import android.animation.ValueAnimator
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.widget.wheel.lottery.view.listener.rotate.RotateListener
import com.minozo.msnmgsg.clakleawe.damasg.WheelView
import com.xy.weather.thunder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class DecisionFragmentTest {
    private lateinit var activity: FragmentActivity

    /**
     * With the default of 0 the clock does not move, so only tasks already due are run.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun open(): DecisionFragment {
        // Each call builds a new activity and overwrites the field, so later reads of activity,
        // such as the started intent in the second test, come from the latest one.
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val f = DecisionFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle()
        return f
    }

    private fun fields(): List<EditText> {
        // Always reads the most recently created dialog, so it must be called after the click that
        // opens the dialog.
        val box = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.decision_dialog_fields)
        // Every child of the box is cast to EditText, so any other child view would throw
        // ClassCastException.
        return (0 until box.childCount).map { box.getChildAt(it) as EditText }
    }

    private fun confirm() {
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.decision_dialog_confirm).performClick()
        idle()
    }

    @Test
    fun editedTitleIsShownAndKeptOnReopening() {
        val f = open()
        assertEquals("晴天做什么", f.findView<TextView>(R.id.ials).text.toString())
        f.findView<ImageView>(R.id.ctsb).performClick()
        idle()
        fields()[0].setText("周末去哪")
        confirm()
        assertEquals("周末去哪", f.findView<TextView>(R.id.ials).text.toString())
        // The second open() builds a new activity and fragment, so the edited title has to come
        // from stored state rather than from the first fragment's views.
        assertEquals("周末去哪", open().findView<TextView>(R.id.ials).text.toString())
    }

    @Test
    fun centreTapEditsOptionsAndEachSpinIsRecorded() {
        val f = open()
        val wheel = f.findView<WheelView>(R.id.fkaa)
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down then up at the wheel's centre with the same event time forms a tap there, which
            // opens the dialog listing the six default options.
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, wheel.width / 2f, wheel.height / 2f, 0))
        }
        idle()
        assertEquals(listOf("徒步登山", "露营", "KTV", "烧烤", "看海", "看电影"), fields().map { it.text.toString() })
        val edited = (1..6).map { "选项$it" }
        fields().forEachIndexed { i, field -> field.setText(edited[i]) }
        confirm()
        // Each spin gets 10 s of looper time to run to its end and be recorded before the next
        // click.
        repeat(2) {
            f.findView<TextView>(R.id.hdsajd).performClick()
            idle(10)
        }
        f.findView<TextView>(R.id.uujxqks_puevhg).performClick()
        idle()
        val detail = Robolectric.buildActivity(DetailActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val rows = detail.findViewById<LinearLayout>(R.id.decision_records)
        assertEquals(2, rows.childCount)
        // The date is formatted as year-month-day without zero padding, so the fifth of March ends
        // in "-3-5".
        val today = LocalDate.now().run { "$year-$monthValue-$dayOfMonth" }
        for (i in 0 until 2) {
            val row = rows.getChildAt(i)
            assertEquals(today, row.findViewById<TextView>(R.id.record_date).text.toString())
            // The record keeps the default title because this test never edits it.
            assertEquals("晴天做什么", row.findViewById<TextView>(R.id.record_title).text.toString())
            // The chosen sector is random, so any of the six edited options is accepted.
            assertTrue(row.findViewById<TextView>(R.id.record_result).text.toString() in edited)
        }
    }

    @Test
    fun randomChooseStopsOnTheAskedSector() {
        val names = arrayOf("a", "b", "c", "d", "e", "f", "g")
        val wheel = WheelView(RuntimeEnvironment.getApplication())
        wheel.setConfig(WheelView.Config().setColors(arrayOf(0)).setDescriptions(names).setTypeNum(7).setMinTimes(3).build())
        val ends = mutableListOf<String>()
        wheel.setRotateListener(object : RotateListener {
            override fun onBeforeRotate(goImg: ImageView?) {}
            override fun onRotating(animator: ValueAnimator?) {}
            override fun onCenterClick(i: Int) {}
            override fun onRotateEnd(i: Int, des: String) { ends.add("$i$des") }
        })
        // Each of 1 to 7 comes up once, out of order, so every stop starts from a different
        // sector; n is 1-based, so n = 3 expects "3c", built from names[2].
        for (n in listOf(3, 1, 7, 2, 6, 4, 5)) {
            wheel.randomChoose(n)
            idle(10)
            assertEquals("$n${names[n - 1]}", ends.last())
        }
    }
}
