/*
 * Sends the province, city and district from the arguments as form fields to WeatherRepository in
 * a main-thread coroutine, with a loading note shown until the result. Success fills temperature,
 * condition and air quality, and failure replaces the note with an error text. The job is kept and
 * cancelled in onDestroyView, so a late result does not touch a destroyed view.
 */
package com.app.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.location.util.aqiIconRes
import app.location.util.qualityColor
import app.weather.remote.WeatherRepository
import com.data.model.City
import com.location.model.weather.WeatherResponse
import com.weatherapp.model.network.ApiResult
import com.xy.weather.thunder.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** The weather page of one city; a failed fetch leaves a note and the page as it is. */
class WeatherFragment2 : Fragment() {
    private var job: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_weather_page, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val header = linkedMapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")
        // A missing argument is sent as ""; the district travels under the key area.
        val body = linkedMapOf<String, Any>(
            "province" to (args.getString("province") ?: ""),
            "city" to (args.getString("city") ?: ""),
            "area" to (args.getString("district") ?: "")
        )
        val status = view.findViewById<TextView>(R.id.weather_status)
        status.text = "天气加载中…"
        // MainScope runs on the main dispatcher, so views can be set directly after the suspended
        // call.
        job = MainScope().launch {
            val result = WeatherRepository().getWeatherInfo(header, body)
            if (result is ApiResult.Success) show(view, result.data) else status.text = "天气获取失败"
        }
    }

    private fun show(view: View, weather: WeatherResponse) {
        view.findViewById<TextView>(R.id.weather_status).visibility = View.GONE
        // A null temperature shows "--°".
        view.findViewById<TextView>(R.id.weather_temp).text = "${weather.temperature ?: "--"}°"
        view.findViewById<TextView>(R.id.weather_condition).text = weather.weather ?: ""
        // With no aqi value the air-quality views keep their layout defaults.
        val aqi = weather.aqi ?: return
        // The icon is set only for a numeric value: "57" sets it, "--" does not, though the text
        // below is set either way.
        if (aqi.toIntOrNull() != null) view.findViewById<ImageView>(R.id.weather_aqi_icon).setImageResource(aqiIconRes(aqi))
        val quality = view.findViewById<TextView>(R.id.weather_aqi)
        quality.text = "空气质量 $aqi ${weather.quality ?: ""}"
        // A missing quality is passed as "".
        quality.setTextColor(qualityColor(weather.quality ?: ""))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        job?.cancel()
    }

    companion object {
        /**
         * Copies the city's fields into the arguments that onViewCreated reads.
         */
        fun newInstance(type: Int, city: City) = WeatherFragment2().apply {
            arguments = Bundle().apply {
                putInt("type", type)
                putString("province", city.province)
                putString("city", city.city)
                putString("district", city.district)
            }
        }
    }
}
