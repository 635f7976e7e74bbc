/*
 * Robolectric tests for the splash screen's privacy dialog. Agreeing stores the consent, sets the
 * Umeng channel, and opens MainActivity on the home tab after a delay of 3 to 4 s, and a later
 * splash goes there again without needing the dialog. Refusing finishes the splash and starts
 * nothing. A third test checks where the user-agreement link is taken from: from the server for
 * the default channel, and a fixed URL for the baidu channel. choose() builds a splash and clicks
 * one button of its dialog.
 */
package com.xy.weather.thunder.ui.splash

import android.content.DialogInterface
import android.os.Looper
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.location.util.PrefsUtil
import app.privacy.util.PrivacyHelper
import com.app.ui.home.HomeFragment
import com.umeng.analytics.MobclickAgent
import com.weather.ui.MainActivity
import com.xy.weather.thunder.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.ApiServerRule
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun choose(button: Int): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        idle()
        return splash
    }

    @Test
    fun agreeInitialisesAndOpensMainWithHomeTab() {
        // The stub keeps its channel in an object, so it is cleared first and the check below sees
        // only what this run sets.
        MobclickAgent.channel = null
        val splash = choose(DialogInterface.BUTTON_POSITIVE)
        assertTrue(PrivacyHelper.isAgreed())
        assertEquals("official", MobclickAgent.channel)
        // Nothing has started after 3 s, but MainActivity has started after 4 s, which places the
        // splash delay between those two.
        idle(3)
        assertNull(shadowOf(splash).nextStartedActivity)
        idle(1)
        val intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idle()
        assertTrue(main.findViewById<LinearLayout>(R.id.whczzas_ziigaye).isSelected)
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragment) is HomeFragment)
        // The agreement is already stored, so this splash is not answered by hand and must still
        // open MainActivity within 4 s.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle(4)
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun refuseFinishes() {
        val splash = choose(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(splash.isFinishing)
        assertFalse(PrivacyHelper.isAgreed())
        idle(5)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun baiduChannelKeepsFixedUrlsOthersTakeTheServers() {
        ApiServerRule.ensureStarted()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The link is filled in from the server, so the test polls in real time, every 50 ms for
        // up to 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (PrefsUtil.getString("user_agreement").isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertTrue(PrefsUtil.getString("user_agreement").endsWith("/pages/user.html"))
        val app = RuntimeEnvironment.getApplication()
        // Changing the package's meta-data makes the next splash read its channel as baidu.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo.metaData.putString("UMENG_CHANNEL", "baidu")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Checked right after setup with no wait, so under baidu the fixed link is stored without
        // waiting for the server.
        assertTrue(PrefsUtil.getString("user_agreement").endsWith("/ef2de3b515de4e8eaa885aa65965b3ad.html"))
    }
}
