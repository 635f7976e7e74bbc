/*
 * Checks FeedbackActivity: the form's checks on phone and content, a valid submission through the
 * local server, the complaint type chosen by the intent extra, and copying the service number from
 * its dialog. submit() fills both fields, taps the submit button and returns the latest toast, so
 * each check reads the message that the activity showed.
 */
package com.app.ui.feedback

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testsupport.ApiServerRule

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Runs only what is due on the main looper now, without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun open(type: Int = 1) = Robolectric.buildActivity(FeedbackActivity::class.java,
        Intent(context, FeedbackActivity::class.java).putExtra("feedbackType", type)).setup().get()

    private fun submit(a: FeedbackActivity, content: String, phone: String): String? {
        a.findViewById<EditText>(R.id.pncnefo).setText(content)
        a.findViewById<EditText>(R.id.iqsfk).setText(phone)
        a.findViewById<View>(R.id.fdqed).performClick()
        idle()
        // Returns null if no toast was ever shown; if this step shows none, a toast from an
        // earlier step is returned instead.
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun refusesWrongPhoneAndEmptyContent() {
        val a = open()
        assertEquals("请输入正确的手机号码", submit(a, "很好用", "1380013800"))
        // Content made only of spaces and a line break counts as empty, with the phone number
        // valid here, so the content check is the one refusing.
        assertEquals("反馈内容或者联系人不能为空", submit(a, " \n ", "13800138000"))
        assertFalse(a.isFinishing)
    }

    @Test
    fun validFormReachesServerAndCloses() {
        ApiServerRule.ensureStarted()
        val a = open()
        submit(a, "希望增加小时预报", "13800138000")
        val deadline = System.currentTimeMillis() + 10_000
        // The server's reply does not arrive at once, so the test sleeps and idles until the
        // activity finishes, giving up after 10 s.
        while (!a.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        assertTrue(a.isFinishing)
        assertEquals("反馈提交成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun complaintTypeFromIntentIsPreselected() {
        // feedbackType 2 selects the complaint type; open() defaults to 1.
        val a = open(2)
        assertEquals("投诉", a.findViewById<TextView>(R.id.xydl_ypvb).text.toString())
        assertTrue(a.findViewById<RadioButton>(R.id.htsrsk).isChecked)
        // Colour sfe marks the checked option and sfc the unchecked one.
        assertEquals(a.getColor(R.color.sfe), a.findViewById<RadioButton>(R.id.htsrsk).currentTextColor)
        assertEquals(a.getColor(R.color.sfc), a.findViewById<RadioButton>(R.id.byywge_zzyych).currentTextColor)
    }

    @Test
    fun serviceDialogCopiesNumber() {
        val a = open()
        a.findViewById<View>(R.id.phrl).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.au_wwse).performClick()
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
