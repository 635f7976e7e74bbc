/*
 * Fetches weather data and submits feedback through ApiClient(1), turning each response into an
 * ApiResult. Each public method wraps its private request method in safeApiCall. A response counts
 * as success only when its code is 200. Any other code becomes an Error holding an IOException
 * that carries the server message.
 */
package app.weather.remote

import android.util.Log
import app.location.util.ToastUtils
import app.location.util.safeApiCall
import com.vmndmaw.akdjakw.ApiClient
import com.data.bean.FeedbackRequest
import com.weatherapp.model.network.ApiResult
import com.location.model.weather.WeatherResponse
import java.io.IOException

class WeatherRepository {

    private suspend fun getWeather(
        headers: Map<String, Any>,
        params: Map<String, Any>
    ): ApiResult<WeatherResponse> {
        // A new ApiClient is constructed on every call rather than kept in a field.
        val response = ApiClient(1).create().getWeather(headers, params)
        Log.e("天气数据", "获取数据" + response.code)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {
            // Only the weather path shows the server message to the user; feedback failures are
            // reported solely through the returned Error.
            ToastUtils.show(response.message)
            return ApiResult.Error(IOException("Failed to get weather${response.message}"))
        }

    }

    suspend fun getWeatherInfo(headers: Map<String, Any>, params: Map<String, Any>) =
        safeApiCall { getWeather(headers, params) }

    private suspend fun requestFeedback(bean: FeedbackRequest): ApiResult<String> {
        val response = ApiClient(1).create().feedback(bean)
        if (response.code == 200) {
            return ApiResult.Success(response.data)
        } else {
            return ApiResult.Error(IOException("Failed to get feedback${response.message}"))
        }

    }


    suspend fun submitFeedback(bean: FeedbackRequest) =
        safeApiCall { requestFeedback(bean) }

}
