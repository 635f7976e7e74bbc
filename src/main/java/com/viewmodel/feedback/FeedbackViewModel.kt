/*
 * Sends a FeedbackRequest through WeatherRepository in a launchUI coroutine and posts the outcome
 * as text to replyResult. Success gives a fixed message; an error gives its exception's message,
 * or a fixed failure text when that is null.
 */
package com.viewmodel.feedback

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.weather.remote.WeatherRepository
import com.common.mvvm.viewmodel.LaunchViewModel
import com.data.bean.FeedbackRequest
import com.weatherapp.model.network.ApiResult

/** Sends feedback; [replyResult] reports the outcome as a message to show. */
class FeedbackViewModel : LaunchViewModel() {
    private val repository = WeatherRepository()
    private val reply = MutableLiveData<String>()

    fun replyResult(): LiveData<String> = reply

    fun submit(request: FeedbackRequest) = launchUI {
        reply.value = when (val result = repository.submitFeedback(request)) {
            is ApiResult.Success -> "反馈提交成功"
            is ApiResult.Error -> result.exception.message ?: "反馈提交失败"
        }
    }
}
