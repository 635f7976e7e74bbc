/*
 * Maps air-quality readings to display resources. A category label maps to a color, and a numeric
 * index string maps to one of six icon drawables.
 */
package app.location.util

import android.graphics.Color
import com.xy.weather.thunder.R

fun qualityColor(quality: String): Int {
    // Any label not listed falls through to the same color as the last category, so every string
    // yields a color.
    return when (quality) {
        "优" -> Color.parseColor("#11D593")
        "良" -> Color.parseColor("#FFD212")
        "轻度污染" -> Color.parseColor("#FF911E")
        "中度污染" -> Color.parseColor("#FF524F")
        "重度污染" -> Color.parseColor("#A053B1")
        "严重污染" -> Color.parseColor("#AF2F58")
        else -> Color.parseColor("#AF2F58")
    }
}

fun aqiIconRes(aqi: String): Int {
    // toInt throws NumberFormatException on empty or non-numeric input. For example, "120" lands
    // in 101..150 and picks the third icon, while negative values take the first.
    val aqiInt = aqi.toInt()
    return when (aqiInt) {
        in Int.MIN_VALUE..50 -> R.drawable.app_location_aqi1
        in 51..100 -> R.drawable.app_location_aqi2
        in 101..150 -> R.drawable.app_location_aqi3
        in 151..200 -> R.drawable.app_location_aqi4
        in 201..300 -> R.drawable.app_location_aqi5
        // values greater than 300
        else -> R.drawable.app_location_aqi6
    }
}
