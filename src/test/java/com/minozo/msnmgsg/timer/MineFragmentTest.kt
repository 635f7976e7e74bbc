/*
 * Robolectric tests for the tab that schedules a fake incoming call. The first test fills in the
 * caller fields, picks a delay and a style through their picker activities, and turns vibration
 * and voice on. It then presses start and checks that TimerService is started, that the call
 * screen opens when the 10 s delay is up (and not before) with every choice in its extras, and
 * that a running service has left the foreground by then. The second test checks the id the
 * service gives its foreground notification.
 */
package com.minozo.msnmgsg.timer

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.xy.weather.thunder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {
    /**
     * A getter, so each use fetches the shadow of the main looper anew.
     */
    private val looper get() = shadowOf(Looper.getMainLooper())

    /** Opens the picker the row starts, runs [pick] in it and hands its result back to the tab. */
    private fun pick(host: FragmentActivity, row: View, pick: (Activity) -> Unit) {
        // The click is expected to start an activity for result; if none was started, started is
        // null and the next line fails.
        row.performClick()
        val started = shadowOf(host).nextStartedActivityForResult
        // Robolectric records the start but does not run the activity, so the picker is built here
        // from the recorded intent's component class.
        val picker = Robolectric.buildActivity(Class.forName(started.intent.component!!.className) as Class<Activity>, started.intent).setup().get()
        looper.idle()
        pick(picker)
        looper.idle()
        // Hands the picker's result code and intent back to the host, which Robolectric matches to
        // the request code of the recorded start and passes to onActivityResult.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        looper.idle()
    }

    /**
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so the !! throws
     * if position is off screen.
     */
    private fun clickRow(picker: Activity, list: Int, position: Int) =
        picker.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    @Test
    fun startRingsAfterTheChosenDelayWithTheChosenStyle() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = MineFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        looper.idle()
        val root = fragment.requireView()
        root.findViewById<EditText>(R.id.mine_name).setText("张三")
        root.findViewById<EditText>(R.id.mine_number).setText("13800000000")

        // Row 1 of the delay list is the 10 s choice, which the timing checks further down rely
        // on.
        pick(host, root.findViewById(R.id.mine_delay)) { clickRow(it, R.id.lfggj, 1) }
        assertEquals("10s后", root.findViewById<TextView>(R.id.mine_delay_text).text.toString())
        // Picks row 1 of the style list, then confirms through the AlertDialog that the hclv_tzvun
        // button opens; the style 2 expected in the extras rests on this choice.
        pick(host, root.findViewById(R.id.mine_style)) {
            clickRow(it, R.id.ixbsm, 1)
            it.findViewById<View>(R.id.hclv_tzvun).performClick()
            looper.idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Each click toggles its switch; the extras are later expected to be true, so both
        // switches start off.
        root.findViewById<Switch>(R.id.mine_vibration).performClick()
        root.findViewById<Switch>(R.id.mine_voice).performClick()

        // Robolectric only records startService calls, so this instance is created and started by
        // hand (start id 1) to give a running service whose foreground state can be watched.
        val service = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1).get()
        assertFalse(shadowOf(service).isForegroundStopped)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Drops the picker starts recorded so far, so that the peek below sees only what the timer
        // starts.
        app.clearNextStartedActivities()
        root.findViewById<View>(R.id.mine_start).performClick()
        assertEquals(TimerService::class.java.name, app.nextStartedService.component!!.className)

        // At 9900 ms of the 10 s delay nothing has started yet; the next 100 ms reaches exactly 10
        // 000 ms, when the call screen must open.
        looper.idleFor(Duration.ofMillis(9900))
        assertNull(app.peekNextStartedActivity())
        looper.idleFor(Duration.ofMillis(100))
        val call = app.nextStartedActivity
        assertEquals(IncomingCallActivity::class.java.name, call.component!!.className)
        assertEquals("张三", call.getStringExtra("people"))
        assertEquals("13800000000", call.getStringExtra("number"))
        assertTrue(call.getBooleanExtra("vibration", false) && call.getBooleanExtra("voice", false))
        assertEquals(2, call.getIntExtra("style", 0))
        // Once the call screen has opened, the service is no longer in the foreground.
        assertTrue(shadowOf(service).isForegroundStopped)
    }

    @Test
    @Config(instrumentedPackages = ["com.minozo.msnmgsg.timer.TimerService"])
    fun serviceStartedOnARoundClockGetsANonZeroNotificationId() {
        // The instrumented service reads Robolectric's clock, which is moved to a multiple of 10 s.
        looper.idleFor(Duration.ofMillis(10_000 - SystemClock.uptimeMillis() % 10_000))
        val service = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1).get()
        // Android rejects 0 as a foreground notification id, so the id must be non-zero even when
        // it is taken at a round clock reading.
        assertNotEquals(0, shadowOf(service).lastForegroundNotificationId)
    }
}
