/*
 * Run as a JUnit test, it launches the activity that the launch intent names and accepts the
 * privacy dialog if one is showing. It then moves the clock so the splash can start its next
 * screen, builds that screen from the recorded start, and clicks through three tabs. After each
 * step, waitForWork lets other threads finish and drains the looper before show() prints the
 * visible view tree and renders the screen to a PNG. print() walks the tree recursively and prints
 * only views that have visible text, a check state or an image.
 */
package com.xy.weather.thunder

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import testsupport.ApiServerRule
import java.io.File
import java.time.Duration

/**
 * The README's start command (build/start.sh): runs the app in its host as Android would, from the
 * manifest's launcher activity through the privacy dialog to MainActivity and each of its tabs,
 * printing what each screen shows and saving a PNG of it under target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun start() {
        ApiServerRule.ensureStarted()
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // !! then fails the run.
        val splash = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        show("launcher: ${splash.javaClass.simpleName}", splash.window.decorView)
        // as? gives null when no dialog has been created or the latest one is not an AlertDialog,
        // and then the agreement step is skipped.
        val dialog = ShadowDialog.getLatestDialog() as? AlertDialog
        if (dialog != null && dialog.isShowing) {
            show("privacy dialog", dialog.window!!.decorView)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            println("(agreed)")
        }
        // Moves the main looper's clock 5 s, so the splash's delayed start of the next screen
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // Robolectric only records the start, so the next screen is built here from the recorded
        // intent.
        val main = launch(shadowOf(app).nextStartedActivity ?: error("the splash opened nothing"))
        waitForWork()
        show("${main.javaClass.simpleName}: home tab", main.window.decorView)
        for ((tab, name) in listOf(R.id.hylyqzz to "wardrobe", R.id.slnnime to "decision", R.id.lyxy to "mine")) {
            main.findViewById<View>(tab).performClick()
            waitForWork()
            show("${main.javaClass.simpleName}: $name tab", main.window.decorView)
        }
    }

    /**
     * Needs an intent with an explicit component, since the class is loaded by the component's
     * class name.
     */
    private fun launch(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Ten rounds of a 200 ms real sleep followed by draining the looper give about 2 s for other
     * threads, such as network calls, to post their results, which are then run.
     */
    private fun waitForWork() {
        repeat(10) {
            Thread.sleep(200)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun show(title: String, root: View) {
        println("\n=== $title ===")
        print(root, 0)
        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // gets only the text dump.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // Each run of characters other than ASCII letters and digits becomes "_", so
            // "MainActivity: home tab" is saved as MainActivity_home_tab.png.
            val file = File("target/screens/${title.replace(Regex("[^A-Za-z0-9]+"), "_")}.png")
            file.parentFile.mkdirs()
            // PNG is lossless, so the quality argument of 100 is ignored.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("(screenshot: ${file.path})")
        }
    }

    private fun print(view: View, depth: Int) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        // Ids that are not resource ids make getResourceEntryName throw, and runCatching turns
        // that into no name.
        val id = if (view.id > 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // CompoundButton comes first because it is also a TextView and would otherwise be printed
        // as plain text.
        val what = when {
            view is CompoundButton -> "[${if (view.isChecked) "x" else " "}] ${view.text}"
            view is TextView && view.text.isNotBlank() -> "\"${view.text}\""
            view is ImageView && view.drawable != null -> "<image>"
            else -> null
        }
        if (what != null) {
            val state = if (view.isSelected) " (selected)" else ""
            // Indentation stops growing after 8 levels, so deep trees stay readable.
            println("  ".repeat(depth.coerceAtMost(8)) + what + (id?.let { "  #$it" } ?: "") + state)
        }
        // Children are walked even when their parent printed nothing, such as a layout with no
        // text.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
