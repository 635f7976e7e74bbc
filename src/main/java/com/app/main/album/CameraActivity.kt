/*
 * Hands the capture to the device camera app, which writes into a new file through a FileProvider
 * URI, then waits for its result. The file path is kept in the saved state, so a recreated
 * activity waits for that result instead of starting a second capture.
 */
package com.app.main.album

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import app.location.util.ToastUtils
import java.io.File

/**
 * Takes a photo with the device camera into a file of the app, then files it like picked images through
 * CategoryPickActivity and answers 7009 to the picker.
 */
class CameraActivity : Activity() {
    private var photo: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored path means a capture is already under way.
        photo = savedInstanceState?.getString("photo")?.let { File(it) }
        if (photo != null) return
        // Started without isTake, it closes at once.
        if (!intent.getBooleanExtra("isTake", false)) {
            finish()
            return
        }
        // The app's own pictures folder, or internal files when external storage is unavailable;
        // the name is unique per millisecond.
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        val file = File(dir, "wardrobe_${System.currentTimeMillis()}.jpg")
        photo = file
        val capture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(capture, REQUEST_CAPTURE)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.show("没有可用的相机")
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("photo", photo?.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val file = photo
        // length() > 0 rejects a capture that returned OK but wrote nothing; a missing file also
        // has length 0.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && file != null && file.length() > 0) {
            startActivity(Intent(this, CategoryPickActivity::class.java)
                .putStringArrayListExtra("imageUriList", arrayListOf(file.path)))
            // Set before finish so the caller receives 7009; on any other outcome it gets
            // RESULT_CANCELED.
            setResult(7009)
        }
        finish()
    }

    private companion object {
        const val REQUEST_CAPTURE = 1
    }
}
