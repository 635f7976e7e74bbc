/*
 * Robolectric tests for the incoming-call screen. Started with caller extras and style 2, it shows
 * the name, the number and the matching avatar, vibrates, and plays a sound; its hang-up button
 * finishes it. After the lifecycle is taken down, vibration and playback have stopped and the
 * activity is gone from CoreAppActivityUtil's list. Without extras, it keeps the default avatar
 * and does not vibrate.
 */
package com.minozo.msnmgsg.timer

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.androidx.utilcode.CoreAppActivityUtil
import com.xy.weather.thunder.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class IncomingCallActivityTest {
    /**
     * Returns the resource id that the avatar's drawable was created from, so the tests can
     * compare it with R.drawable values.
     */
    private fun avatar(a: IncomingCallActivity) = shadowOf(a.findViewById<ImageView>(R.id.pqbacxx).drawable).createdFromResId

    @Test
    fun showsTheCallerRingsAndHangUpStopsIt() {
        // Gives every data source a 2000 ms duration and no preparation delay, so the shadow
        // player can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(2000, 0) }
        var player: MediaPlayer? = null
        // Keeps the last player created, which is the one the activity plays.
        ShadowMediaPlayer.setCreateListener { p, _ -> player = p }
        val intent = Intent(RuntimeEnvironment.getApplication(), IncomingCallActivity::class.java)
            .putExtra("people", "张三").putExtra("number", "10086")
            .putExtra("vibration", true).putExtra("voice", true).putExtra("style", 2)
        val controller = Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup()
        val activity = controller.get()
        assertEquals("张三", activity.findViewById<TextView>(R.id.pbrn).text.toString())
        assertEquals("10086", activity.findViewById<TextView>(R.id.xtmrv).text.toString())
        assertEquals(R.drawable.img_incomming_wx_avtar, avatar(activity))
        // The shadow vibrator reports whether a vibration is still running.
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        assertTrue(player!!.isPlaying)

        activity.findViewById<View>(R.id.bqqqmm_twbbb).performClick()
        assertTrue(activity.isFinishing)
        // The click only marks the activity as finishing; pause, stop and destroy are run by hand,
        // and the stop checks below depend on that teardown.
        controller.pause().stop().destroy()
        assertFalse(vibrator.isVibrating)
        assertFalse(player!!.isPlaying)
        // END is the state MediaPlayer enters after release(), so the player must have been
        // released as well as stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // Reads the private activities list by reflection; the destroyed activity must have been
        // removed from it.
        val open = ReflectionHelpers.getField<List<Activity>>(CoreAppActivityUtil.getInstance(), "activities")
        assertFalse(activity in open)
    }

    @Test
    fun noStyleKeepsTheDefaultAvatarAndStaysSilent() {
        val activity = Robolectric.buildActivity(IncomingCallActivity::class.java).setup().get()
        assertEquals(R.drawable.img_incomming_avtar, avatar(activity))
        assertFalse(shadowOf(activity.getSystemService(Vibrator::class.java)).isVibrating)
    }
}
