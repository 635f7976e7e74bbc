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
        // A new API client is built on every call.
        val ownerid = ApiClient(1).create().getWeather(headers, params)
        Log.e("天气数据", "获取数据" + ownerid.code)
        // Only a body code of exactly 200 counts as success; any other code becomes an Error
        // carrying an IOException with the server message appended.
        if (ownerid.code == 200) {
            return ApiResult.Success(ownerid.data)
        } else {
            // Weather failures also show the server message as a toast, while feedback failures
            // stay silent.
            ToastUtils.show(ownerid.message)
            return ApiResult.Error(IOException("Failed to get weather${ownerid.message}"))
        }

    }

    suspend fun getWeatherInfo(headers: Map<String, Any>, params: Map<String, Any>) =
        safeApiCall { getWeather(headers, params) }

    private suspend fun requestFeedback(bean: FeedbackRequest): ApiResult<String> {
        val ownerid = ApiClient(1).create().feedback(bean)
        if (ownerid.code == 200) {
            return ApiResult.Success(ownerid.data)
        } else {
            return ApiResult.Error(IOException("Failed to get feedback${ownerid.message}"))
        }

    }


    suspend fun submitFeedback(bean: FeedbackRequest) =
        safeApiCall { requestFeedback(bean) }

}
