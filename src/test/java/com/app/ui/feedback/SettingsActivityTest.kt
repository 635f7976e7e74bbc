/*
 * Checks SettingsActivity: the version row and About link, a switch that keeps its state, and
 * agreement rows that open stored URLs in WebPageActivity. It also checks the update check against
 * the local server, and two rows whose dialogs end in exiting the app three seconds later. click()
 * performs a click and idles the main looper. confirm() clicks the confirm button of the latest
 * dialog.
 */
package com.app.ui.feedback

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.location.util.PrefsUtil
import app.privacy.util.PrivacyHelper
import com.xy.weather.thunder.R
import common.dialog.core.UpdateDialog
import common.page.core.web.WebPageActivity
import common.util.core.VersionUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testsupport.ApiServerRule
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val looper get() = shadowOf(Looper.getMainLooper())
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private fun click(v: View?) { v!!.performClick(); looper.idle() }
    private fun confirm() = click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm))

    @Test
    fun showsVersionAndOpensAbout() {
        val a = open()
        // The version text is shown with a space after V.
        assertEquals("V 1.0.0", a.findViewById<TextView>(R.id.jrojh).text.toString())
        click(a.findViewById(R.id.zfbrrcp_nxfsag))
        assertEquals(AboutActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchFlipsAndStaysAfterReopening() {
        val a = open()
        val before = a.findViewById<View>(R.id.iwmg).isSelected
        click(a.findViewById(R.id.iwmg))
        assertEquals(!before, a.findViewById<View>(R.id.iwmg).isSelected)
        // A freshly opened second activity shows the flipped state, so the state is stored and not
        // only held by the view.
        assertEquals(!before, open().findViewById<View>(R.id.iwmg).isSelected)
    }

    @Test
    fun agreementRowsOpenStoredUrls() {
        val rows = mapOf(R.id.hsjxldj to "privacy_agreement", R.id.xwkjqt_uwmb to "user_agreement",
            R.id.vtlg to "sdk_list_agreement", R.id.fwrt_bvewmr to "detailed_list_agreement")
        val a = open()
        for ((id, key) in rows) {
            // Each URL is stored just before its row is clicked, so the row reads the preference
            // at click time.
            PrefsUtil.put(key, "http://127.0.0.1/pages/$key.html")
            click(a.findViewById(id))
            val intent = shadowOf(a).nextStartedActivity
            val web = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
            assertEquals("http://127.0.0.1/pages/$key.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        }
    }

    @Test
    fun checkUpdateShowsServersNewerVersion() {
        ApiServerRule.ensureStarted()
        val a = open()
        click(a.findViewById(R.id.sfeln))
        val deadline = System.currentTimeMillis() + 10_000
        // Polls for up to 10 s, until the server's reply has shown an UpdateDialog.
        while (ShadowDialog.getLatestDialog() !is UpdateDialog && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            looper.idle()
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.update_title).text.toString())
        // needUpdate pads missing parts with 0, so 1.1 equals 1.1.0. Parts compare as numbers, so
        // 10 beats 9 in both of the following checks.
        assertFalse(VersionUtils.needUpdate("1.1.0", "1.1"))
        assertFalse(VersionUtils.needUpdate("1.10.0", "1.9.9"))
        assertTrue(VersionUtils.needUpdate("1.9", "1.10"))
    }

    private fun exitsThreeSecondsAfter(confirmations: Int, row: Int, leave: Boolean = false) {
        // Agreement and a stored city list are set up so the exit can be seen clearing them;
        // AboutActivity is opened to check that it finishes too.
        PrivacyHelper.setAgreed(true)
        PrefsUtil.put("city_manager", "[{}]")
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val a = controller.get()
        click(a.findViewById(row))
        repeat(confirmations) { confirm() }
        if (leave) {
            // Leaving destroys the settings screen before the delay ends, and the exit must still
            // run.
            a.onBackPressed()
            controller.pause().stop().destroy()
        }
        // 2900 ms and then 200 ms more bracket the three-second delay. Just before it the app is
        // still agreed; just after it the agreement is revoked, the city list cleared and both
        // screens finishing.
        looper.idleFor(Duration.ofMillis(2900))
        assertTrue(PrivacyHelper.isAgreed())
        looper.idleFor(Duration.ofMillis(200))
        assertFalse(PrivacyHelper.isAgreed())
        assertEquals("", PrefsUtil.getString("city_manager"))
        assertTrue(a.isFinishing && about.isFinishing)
    }

    /**
     * Account cancellation goes through two confirm dialogs, and revocation through one.
     */
    @Test
    fun cancelAccountWalksBothDialogsThenExits() = exitsThreeSecondsAfter(2, R.id.mkrm_awloi)

    @Test
    fun revokeExitsAfterItsDialogEvenWhenThePageIsLeft() = exitsThreeSecondsAfter(1, R.id.akooyio, leave = true)
}
