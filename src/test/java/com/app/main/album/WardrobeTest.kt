/*
 * Drives the wardrobe screens under Robolectric. Photos picked from the device's MediaStore or
 * taken with the camera pass from PhotoPickActivity to CategoryPickActivity, which files them into
 * WardrobeStore. WardrobeFragment then lists, filters and deletes the stored pieces. Each test
 * first seeds its own state, either as MediaStore rows whose files exist or as entries saved
 * straight into WardrobeStore. It then clicks through views found by id and checks both the views
 * and the store. Storage and camera permissions are granted before each test, and work the screens
 * post to the main looper runs only when idle() advances it.
 */
package com.app.main.album

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.data.util.store.WardrobeStore
import com.xy.weather.thunder.R
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WardrobeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)

    /**
     * Advances the paused main looper by 50 ms, so delayed posts from the screens run as well as
     * those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun RecyclerView.click(position: Int, id: Int? = null) {
        // Idling first lets a pending layout create the row's view holder; without it the lookup
        // returns null and !! throws.
        idle()
        val cell = findViewHolderForAdapterPosition(position)!!.itemView
        (if (id == null) cell else cell.findViewById<View>(id)).performClick()
        // Idling afterwards lets work posted by the click update the views before the caller
        // asserts.
        idle()
    }

    /**
     * Writes a small file so the returned path exists; callers use that path as a piece's uri.
     */
    private fun image(name: String) = File(app.filesDir, name).apply { writeBytes(byteArrayOf(1, 2)) }.path

    /** Picks 长袖 (category 0, sub-category 1) in the category screen and confirms. */
    private fun fileUnderLongSleeves(intent: Intent): Activity {
        val pick = Robolectric.buildActivity(CategoryPickActivity::class.java, intent).setup().get()
        // Position 2 selects 長袖 only while the category list keeps its order; the first test's
        // check of category 0 and id 1 would catch a shift.
        pick.findViewById<RecyclerView>(R.id.nomvgn).click(2)
        pick.findViewById<View>(R.id.nwzzv).performClick()
        // Returned so callers can check isFinishing: a successful filing closes the screen, and a
        // refused one keeps it open.
        return pick
    }

    /** A MediaStore row whose file exists. */
    private fun deviceImage(name: String): String {
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, name)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        // Inserting only a name and a MIME type leaves the file path to the provider, and the DATA
        // query reads that path back.
        val row = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        app.contentResolver.query(row, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use {
            it.moveToFirst()
            // The file is created at that path, parent folders included, so the row points at an
            // existing file.
            return File(it.getString(0)).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(1, 2)) }.path
        }
    }

    /**
     * The last argument matches the parent entry's id: 1 here for 长袖, as 2 is used below for the
     * 卫衣 piece.
     */
    private fun piece(i: Int, uri: String) = WardrobeItem(i, "", uri, 0, 1)

    @Test
    fun galleryPickThreeRemoveOneThenFileUnderSubCategory() {
        val paths = (1..3).map { deviceImage("p$it.jpg") }
        val photos = Robolectric.buildActivity(PhotoPickActivity::class.java).setup().get()
        // Photo cells start at position 1; position 0 holds the cell that the camera test clicks
        // to open the camera.
        val grid = photos.findViewById<RecyclerView>(R.id.uwscu)
        val strip = photos.findViewById<RecyclerView>(R.id.kwmpzwb)
        val count = photos.findViewById<TextView>(R.id.gkcf_paabnmy)
        (1..3).forEach { grid.click(it, R.id.gfxslqpv_zfgn) }
        assertEquals("3", count.text.toString())
        assertEquals(3, strip.adapter!!.itemCount)
        // The store check at the end shows that the piece removed here is paths[2].
        strip.click(0, R.id.wardrobe_remove)
        assertEquals("2", count.text.toString())
        assertEquals(2, strip.adapter!!.itemCount)

        photos.findViewById<View>(R.id.hqxbp_ysatpx).performClick()
        var next: Intent? = null
        // The next screen may not start at once, so the test polls up to 100 times at 50 ms, about
        // 5 s, until an intent appears.
        repeat(100) { if (next == null) Thread.sleep(50).also { next = shadowOf(photos).nextStartedActivity } }
        assertTrue(fileUnderLongSleeves(next!!).isFinishing)
        val entry = WardrobeStore.getWardrobeList().single()
        assertEquals(listOf(0, 1), listOf(entry.category, entry.id))
        // Only two paths are stored and paths[2] is absent, so a row removed from the strip is not
        // filed.
        assertEquals(listOf(paths[1], paths[0]), entry.children.map { it.uri })
    }

    @Test
    fun wardrobeTabListsByCategoryAndFilterAndDeletesAfterConfirm() {
        // Seeds a 长袖 entry (id 1, category 0) holding a.jpg and b.jpg, plus a 卫衣 entry (id 2) in
        // the same category holding c.jpg: three pieces in all.
        val entry = WardrobeItem(1, "长袖", "", 0)
        entry.children = arrayListOf(piece(0, image("a.jpg")), piece(1, image("b.jpg")))
        WardrobeStore.saveWardrobe(entry)
        // Another sub-category of the same category, its piece with the same id.
        WardrobeStore.saveWardrobe(WardrobeItem(2, "卫衣", "", 0).apply { children = arrayListOf(WardrobeItem(0, "", image("c.jpg"), 0, 2)) })
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views exist for the lookups below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, WardrobeFragment()).commitNow()
        idle()
        // Looked up on every call rather than kept, so a RecyclerView placed at child 0 after a
        // tab change is the one counted.
        fun grid() = host.findViewById<LinearLayout>(R.id.byru).getChildAt(0) as RecyclerView
        fun shown(): Int { idle(); return grid().adapter!!.itemCount }
        val subs = host.findViewById<RecyclerView>(R.id.qfkc_kilk)
        // Unfiltered, all three pieces show; sub-category row 1 shows none, and row 2 shows the
        // two 长袖 pieces.
        assertEquals(3, shown())
        subs.click(1)
        assertEquals(0, shown())
        subs.click(2)
        assertEquals(2, shown())

        // Opening piece 0 of the filtered list shows its dialog; the store check below shows that
        // a.jpg was the piece deleted.
        grid().click(0)
        val delete = ShadowDialog.getLatestDialog().findViewById<View>(R.id.wardrobe_delete)
        delete.performClick()
        assertEquals(1, shown())
        // The same dialog again for the piece already gone: nothing is found, nothing changes.
        delete.performClick()
        // c.jpg shares piece id 0 with the deleted a.jpg yet stays, so deletion does not match on
        // piece id alone; names are sorted so store order does not matter.
        assertEquals(listOf("b.jpg", "c.jpg"), WardrobeStore.getWardrobeList().flatMap { it.children }.map { File(it.uri).name }.sorted())

        host.findViewById<View>(R.id.moksqvm).performClick()
        assertEquals(0, shown())
        // Back on the first tab the 长袖 filter is gone: both remaining pieces show.
        host.findViewById<View>(R.id.inswee_jjwens).performClick()
        assertEquals(2, shown())
    }

    @Test
    fun selectionSurvivesAReloadAndEmptyingTheStripDisablesNext() {
        // Two device images are selected, then the first one's file is deleted before the screen
        // reloads.
        val paths = (1..2).map { deviceImage("r$it.jpg") }
        val controller = Robolectric.buildActivity(PhotoPickActivity::class.java).setup()
        val photos = controller.get()
        val grid = photos.findViewById<RecyclerView>(R.id.uwscu)
        val strip = photos.findViewById<RecyclerView>(R.id.kwmpzwb)
        val next = photos.findViewById<View>(R.id.hqxbp_ysatpx)
        (1..2).forEach { grid.click(it, R.id.gfxslqpv_zfgn) }
        File(paths[0]).delete()
        // After pausing, stopping, restarting and resuming, the grid no longer holds the deleted
        // file's cell, and the other cell keeps its mark.
        controller.pause().stop().restart().resume()
        idle()
        val items = (grid.adapter as PhotoGridAdapter).data
        assertEquals(listOf(paths[1] to true), items.filter { it.type == 1 }.map { it.path to it.isSelected })
        // The strip still holds two rows after the reload. Removing row 1 before row 0 keeps each
        // position valid, because removing row 0 first would leave no row 1 to find.
        strip.click(1, R.id.wardrobe_remove)
        strip.click(0, R.id.wardrobe_remove)
        assertEquals(false, next.isEnabled)
        // Clicking the surviving cell again after the strip was emptied adds it back as the only
        // strip row.
        grid.click(1, R.id.gfxslqpv_zfgn)
        assertEquals(1, strip.adapter!!.itemCount)
    }

    @Test
    fun grantingStorageLoadsTheImages() {
        // Storage access is taken back after the grant in @Before, so the one device image must
        // not show yet.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        deviceImage("g.jpg")
        val photos = Robolectric.buildActivity(PhotoPickActivity::class.java).setup().get()
        val grid = photos.findViewById<RecyclerView>(R.id.uwscu)
        // Before the grant only one cell shows, and the image's cell is missing.
        assertEquals(1, grid.adapter!!.itemCount)
        val ask = shadowOf(photos).lastRequestedPermission
        // The request the screen made is read back from the shadow and granted in the shadow app,
        // then answered; IntArray(1) holds 0, which is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(*ask.requestedPermissions)
        photos.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, IntArray(1))
        // The answer makes the screen load the image, giving two cells.
        assertEquals(2, grid.adapter!!.itemCount)
    }

    @Test
    fun categoryAtFiftyRefusesMore() {
        val entry = WardrobeItem(1, "长袖", "", 0)
        // Fills the 长袖 entry to 50 pieces, the limit that the toast names.
        entry.children = ArrayList((0 until 50).map { piece(it, "x$it.jpg") })
        WardrobeStore.saveWardrobe(entry)
        // imageUriList carries the paths to be filed, here one new image.
        val pick = fileUnderLongSleeves(Intent(app, CategoryPickActivity::class.java)
            .putStringArrayListExtra("imageUriList", arrayListOf(image("new.jpg"))))
        assertEquals("每个分类最多可添加50件衣服", ShadowToast.getTextOfLatestToast())
        // The refusal keeps the category screen open and leaves the store at 50 pieces.
        assertEquals(false, pick.isFinishing)
        assertEquals(50, WardrobeStore.getWardrobeList().single().children.size)
    }

    @Test
    fun cameraPhotoIsFiledLikePickedOnes() {
        val photos = Robolectric.buildActivity(PhotoPickActivity::class.java).setup().get()
        photos.findViewById<RecyclerView>(R.id.uwscu).click(0, R.id.oaohptl)
        val open = shadowOf(photos).nextStartedActivityForResult
        assertEquals(7008, open.requestCode)

        // CameraActivity is built from the intent the picker sent, as the system would start it.
        val camera = Robolectric.buildActivity(CameraActivity::class.java, open.intent).setup().get()
        // CameraActivity asks the capture app to write to EXTRA_OUTPUT. The test writes that file
        // itself, in the app's external pictures folder, under the uri's last path segment.
        val capture = shadowOf(camera).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        val out = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(camera.getExternalFilesDir(Environment.DIRECTORY_PICTURES), out.lastPathSegment!!)
        photo.writeBytes(byteArrayOf(1, 2, 3))
        // RESULT_OK makes CameraActivity set result code 7009, and the picker answers that code by
        // finishing.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null)
        assertEquals(7009, shadowOf(camera).resultCode)
        shadowOf(photos).receiveResult(open.intent, 7009, null)
        assertTrue(photos.isFinishing)

        // The category screen is started by CameraActivity, not by the picker, and it files the
        // captured path like a picked one.
        fileUnderLongSleeves(shadowOf(camera).nextStartedActivity)
        assertEquals(listOf(photo.path), WardrobeStore.getWardrobeList().single().children.map { it.uri })
    }
}
