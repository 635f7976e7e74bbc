/*
 * Robolectric tests for the main screen. They check that each bottom tab selects itself alone and
 * shows only its fragment in the container, that a second back press exits, that push extras are
 * copied onto the launch intent, and that the default city's weather ends up in a notification.
 * launch() builds and resumes MainActivity with an optional intent, then drains the main looper.
 */
package com.weather.ui

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.LinearLayout
import app.location.util.CityManager
import com.app.main.album.WardrobeFragment
import com.app.ui.home.HomeFragment
import com.data.model.City
import com.minozo.msnmgsg.clakleawe.DecisionFragment
import com.minozo.msnmgsg.timer.MineFragment
import com.xy.weather.thunder.R
import common.prefs.core.SwitchSettings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.ApiServerRule

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(intent: Intent? = null): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

    @Test
    fun eachTabShowsItsFragmentAndHighlights() {
        val main = launch()
        // The list ends with the home tab, which is shown at launch, so every tab, home included,
        // is switched to from another one.
        val tabs = listOf(R.id.hylyqzz to WardrobeFragment::class.java, R.id.slnnime to DecisionFragment::class.java,
            R.id.lyxy to MineFragment::class.java, R.id.whczzas_ziigaye to HomeFragment::class.java)
        for ((tab, type) in tabs) {
            main.findViewById<LinearLayout>(tab).performClick()
            idle()
            // Exactly one tab, the one just clicked, may be selected.
            assertEquals(listOf(tab), tabs.map { it.first }.filter { main.findViewById<LinearLayout>(it).isSelected })
            // Hidden fragments may stay in the container; only the single visible one must be of
            // the expected type.
            assertEquals(listOf(type), main.supportFragmentManager.fragments.filter { it.id == R.id.fragment && !it.isHidden }.map { it.javaClass })
        }
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        val main = launch()
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The clock is not moved between the two presses, so this one falls within the two-second
        // window.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun pushExtrasArePutOnTheIntent() {
        // Builds a launch intent whose JMessageExtra JSON carries the given object as n_extras.
        fun push(extras: String) = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("JMessageExtra", """{"msg_id":"1","n_extras":$extras}""")
        // haotudata is copied under the same key; the url given alongside it is not checked here.
        assertEquals("d1", launch(push("""{"haotudata":"d1","url":"u"}""")).intent.getStringExtra("haotudata"))
        // A url inside n_extras is put on the intent under the key "intent".
        assertEquals("http://a.b/c", launch(push("""{"url":"http://a.b/c"}""")).intent.getStringExtra("intent"))
    }

    @Test
    fun defaultCityWeatherReachesTheNotification() {
        // The weather request needs the local API server to be running.
        ApiServerRule.ensureStarted()
        CityManager.saveCities(listOf(City(1, "北京市", "北京市", "朝阳区").apply { isDefault = true }))
        SwitchSettings.getInstance().setEnabled(true)
        launch()
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Polls every 50 ms for up to 10 s of real time; single() then fails if no notification or
        // more than one has been posted.
        val end = System.currentTimeMillis() + 10_000
        while (nm.allNotifications.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        val n = shadowOf(nm.allNotifications.single())
        assertEquals("朝阳区", n.contentTitle)
        assertEquals("晴 26°C", n.contentText)
    }
}
