package common.ui.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.core.app.AppContextHolder

private val asked = mutableSetOf<String>()
private var lastPermissions = emptyArray<String>()

fun getStoragePermissions(): Array<String> = arrayOf(
    if (Build.VERSION.SDK_INT >= 33) Manifest.permission.READ_MEDIA_IMAGES
    else Manifest.permission.READ_EXTERNAL_STORAGE
)

fun getCameraPermissions(): Array<String> = arrayOf(Manifest.permission.CAMERA)

/** Request code of the app's settings screen, opened for a permission refused for good. */
fun getPermissionRequestCode(): Int = 7010

private fun granted(context: Context, permissions: Array<String>) =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

/** Runs [block] if [permissions] are granted; else asks for them, or opens the settings once refused for good. */
fun Activity.withPermissions(permissions: Array<String>, code: Int, block: () -> Unit) {
    lastPermissions = permissions
    when {
        granted(this, permissions) -> block()
        permissions.any { it in asked && !ActivityCompat.shouldShowRequestPermissionRationale(this, it) } -> {
            asked.removeAll(permissions.toSet()) // asked again first next time: no loop back into the settings
            val settings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
            // A shown fragment (the wardrobe tab) reads the result itself.
            val shown = (this as? FragmentActivity)?.supportFragmentManager?.fragments?.lastOrNull { it.isVisible }
            shown?.startActivityForResult(settings, getPermissionRequestCode())
                ?: startActivityForResult(settings, getPermissionRequestCode())
        }
        else -> {
            asked.addAll(permissions)
            // The answer runs [block] once granted; [code] keeps storage and camera requests apart.
            lateinit var ask: ActivityResultLauncher<Array<String>>
            ask = (this as ComponentActivity).activityResultRegistry.register("permissions$code", RequestMultiplePermissions()) {
                ask.unregister()
                if (granted(this, permissions)) block()
            }
            ask.launch(permissions)
        }
    }
}

/** Back from the settings screen: runs [block] if the permissions last asked for are granted now. */
fun checkPermissionResult(block: () -> Unit) {
    if (granted(AppContextHolder.getContext(), lastPermissions)) block()
}

/** Runs [block] once the images on the device may be read. */
fun proceedWith(activity: Activity, block: () -> Unit) = activity.withPermissions(getStoragePermissions(), 0, block)
