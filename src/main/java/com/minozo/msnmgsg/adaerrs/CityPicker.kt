/*
 * Opens CityPickerActivity for a result under the caller's request code.
 */
package com.minozo.msnmgsg.adaerrs

import android.app.Activity
import android.content.Intent

object CityPicker {
    fun launch(activity: Activity, requestCode: Int) =
        activity.startActivityForResult(Intent(activity, CityPickerActivity::class.java), requestCode)
}
