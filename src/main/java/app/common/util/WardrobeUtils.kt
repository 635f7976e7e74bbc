package app.common.util

import android.app.Activity
import common.ui.ext.checkPermissionResult
import common.ui.ext.getCameraPermissions
import common.ui.ext.getPermissionRequestCode
import common.ui.ext.getStoragePermissions
import common.ui.ext.proceedWith
import common.ui.ext.withPermissions

// The wardrobe tab's names for the permission helpers of common.ui.ext.
fun galleryPermissions() = getStoragePermissions()

fun cameraPermissions() = getCameraPermissions()

fun takePhotoRequestCode() = getPermissionRequestCode()

fun runAfterResult(block: () -> Unit) = checkPermissionResult(block)

fun requestPermission(activity: Activity, block: () -> Unit) = proceedWith(activity, block)

fun showOptionDialog(activity: Activity, permissions: Array<String>, code: Int, block: () -> Unit) =
    activity.withPermissions(permissions, code, block)
