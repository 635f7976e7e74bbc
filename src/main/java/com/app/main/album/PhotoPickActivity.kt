/*
 * Lets the user pick photos from the device's image store in a four-column grid and hands the
 * chosen file paths on to CategoryPickActivity. loadImages fills photoItems from MediaStore, and
 * PhotoGridAdapter shows that same list. Tapping a grid item flips its isSelected flag and adds or
 * removes its path in selectedUris. That list then feeds the horizontal strip, the count text and
 * the enabled state of the next button. Because each reload rebuilds photoItems, selectedUris is
 * what keeps a selection across reloads, and the checkmarks are restored from it.
 */
package com.app.main.album

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import common.ui.ext.checkPermissionResult
import common.ui.ext.getCameraPermissions
import common.ui.ext.getPermissionRequestCode
import common.ui.ext.getStoragePermissions
import app.common.util.showBanner
import common.ui.ext.proceedWith
import common.ui.ext.withPermissions
import app.location.util.PrefsUtil
import app.location.util.RingStyleItem
import app.location.util.ToastUtils
import app.location.util.ViewClickHelper
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PhotoPickActivity : BaseActivity() {

    /**
     * Created in initData; loadImages calls it with ?. so a load that runs while it is still null
     * only fills photoItems.
     */
    private var adapter: PhotoGridAdapter? = null
    private var selectedAdapter = SelectedPhotoAdapter()
    /**
     * Shared with the grid adapter as its data list; cleared and refilled on every load.
     */
    private val photoItems = ArrayList<PhotoItem>()
    /**
     * Selected paths in the order they were picked, so the strip shows the newest selection last.
     */
    private val selectedUris = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this picker as well when the camera screen started by startCamera (request 7008)
        // returns result code 7009.
        if (requestCode == 7008 && resultCode == 7009) {
            finish()
        }
        // Coming back from the permission request, images are loaded only through
        // checkPermissionResult's callback.
        if (requestCode == getPermissionRequestCode()) {
            checkPermissionResult {
                loadImages(this)
            }
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads each time the activity returns to the foreground, so photos added meanwhile (for
        // example by the camera screen) appear in the grid.
        reloadImages()
    }

    override fun initView(savedInstanceState: Bundle?) {
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst3", true)
        RingStyleItem.bind(
            this@PhotoPickActivity,
            findViewById<RelativeLayout>(R.id.icqj)
        )

        showBanner(this@PhotoPickActivity,
            findViewById<FrameLayout>(R.id.lffptyx_xoypo)
        )

        intent.getStringExtra("again")

        // Four columns here matches the span of 4 that a view type 2 item takes in initData.
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.uwscu).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.uwscu).itemAnimator = null

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.kwmpzwb).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.kwmpzwb).itemAnimator = null
        findViewById<RecyclerView>(R.id.kwmpzwb).adapter = selectedAdapter

        reloadImages()

        ViewClickHelper.setClickListener(
            findViewById<ImageView>(R.id.nmfxdff_vzmqtgd),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    finish()
                }
            })

        ViewClickHelper.setClickListener(
            findViewById<TextView>(R.id.hqxbp_ysatpx),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    // The limit is inclusive: 50 selected photos go through, 51 show the toast.
                    if (selectedUris.size > 50) {
                        ToastUtils.show("图片不能超过50张")
                    } else {
                        proceedWith(this@PhotoPickActivity) {
                            // Waits 1200 ms, then passes selectedUris under "imageUriList" to
                            // CategoryPickActivity and closes this picker.
                            GlobalScope.launch {
                                delay(1200)
                                startActivity(Intent(this@PhotoPickActivity,
                                    CategoryPickActivity::class.java).apply {
                                    putStringArrayListExtra("imageUriList", selectedUris)
                                })
                                finish()
                            }
                        }
                    }
                }
            })


        selectedAdapter.setOnDeleteListener(object : SelectedPhotoAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                proceedWith(this@PhotoPickActivity) {
                    // The matching grid item must be found through selectedUris[position] before
                    // removeAt shifts the list; a path no loaded photo has (a reload dropped a
                    // deleted file) is just removed from the strip.
                    photoItems.findLast {
                        it.path == selectedUris[position]
                    }?.isSelected = false
                    // The position of the cleared grid item is not known here, so the whole grid
                    // is redrawn.
                    adapter!!.notifyDataSetChanged()
                    selectedUris.removeAt(position)
                    selectedAdapter.setList(selectedUris)
                    findViewById<TextView>(R.id.gkcf_paabnmy).text = selectedUris.size.toString()
                    // The next button stays enabled only while at least one photo is selected.
                    findViewById<TextView>(R.id.hqxbp_ysatpx).isEnabled = selectedUris.size > 0
                }
            }
        })
    }

    private fun startCamera() {
        startActivityForResult(
            Intent(this@PhotoPickActivity, CameraActivity::class.java)
                .apply {
                    // Opened with request code 7008, which onActivityResult checks.
                    putExtra("isTake", true)
                }, 7008
        )
    }

    @SuppressLint("Recycle")
    private fun loadImages(context: Context): List<String>? {
        // The list is cleared first. If the query returns no cursor or no rows, null is returned
        // and the grid is not notified.
        photoItems.clear()
        val allowedExtensions = arrayOf("jpg", "png", "jpeg", "bmp")
        val imagePaths = mutableListOf<String>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        val cursor = contentResolver.query(imageUri, null, null, null, null)
        cursor?.use {
            if (it.count > 0) {
                while (it.moveToNext()) {
                    // Reads the file path from the DATA column; the query asks for every column.
                    val path: String = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                    if (
                        allowedExtensions.contains(
                            path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                        )
                    ) {
                        // Store entries whose file no longer exists on disk are skipped.
                        if (File(path).exists()) {
                            imagePaths.add(element = path)
                        }
                    }
                }
                // Grid items are added in the reverse of the order the query returned, and keep
                // the checkmark of a path that is still selected.
                imagePaths.reversed().forEach {
                    // View type 1 makes each photo take one grid cell.
                    photoItems.add(PhotoItem(it, 1).apply { isSelected = selectedUris.contains(it) })
                }
                adapter?.notifyDataSetChanged()
                return imagePaths
            }
        }
        return null
    }

    override fun initData() {
        adapter = PhotoGridAdapter(this, photoItems)

        // View type 2 spans the whole row, every other type takes one cell
        adapter?.setGridSpanSizeLookup { _, viewType, _ ->
            if (viewType != 1) {
                if (viewType == 2) 4 else 1
            } else 1
        }

        // Handles taps on child views inside a grid item; the clicked view's id decides the
        // action.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val data = adapter.data[position] as PhotoItem
            when (view.id) {
                R.id.oaohptl -> {
                    // Asks for camera permissions with request code 1 and opens the camera only
                    // once they are granted.
                    this@PhotoPickActivity.withPermissions(
                        getCameraPermissions(),
                        1
                    ) {
                        startCamera()
                    }
                }

                R.id.gfxslqpv_zfgn -> {
                    // Toggling keeps selectedUris free of duplicates: a path is added only when
                    // its item turns selected and removed when it turns unselected.
                    data.isSelected = !data.isSelected
                    if (data.isSelected) {
                        selectedUris.add(data.path)
                    } else {
                        selectedUris.remove(data.path)
                    }
                    // Only the tapped cell is redrawn; with the item animator off, the checkmark
                    // changes without animation.
                    this@PhotoPickActivity.adapter?.notifyItemChanged(position)
                    selectedAdapter.setList(selectedUris)
                    if (selectedUris.size > 0) {
                        findViewById<RecyclerView>(R.id.kwmpzwb).run {
                            // Scrolls the strip to its last entry so the photo just added is
                            // visible.
                            smoothScrollToPosition(selectedUris.size - 1)
                        }
                        findViewById<TextView>(R.id.hqxbp_ysatpx).isEnabled = true
                    } else {
                        findViewById<TextView>(R.id.hqxbp_ysatpx).isEnabled = false
                    }
                    findViewById<TextView>(R.id.gkcf_paabnmy).text = selectedUris.size.toString()
                }
            }
        }

        // Hands the adapter the same photoItems list it was built with, so later edits in
        // loadImages show after a notify.
        adapter?.setList(photoItems)

        findViewById<RecyclerView>(R.id.uwscu).adapter = adapter
    }

    fun reloadImages() {
        // Storage permissions are requested with code 0, and loadImages runs only in the granted
        // callback.
        this@PhotoPickActivity.withPermissions(
            getStoragePermissions(),
            0
        ) {
            loadImages(this@PhotoPickActivity)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_photo_pick

}
