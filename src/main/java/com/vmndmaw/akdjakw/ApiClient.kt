/*
 * Builds a Retrofit ApiService on the base URL from the api_base_url string resource. Every
 * service shares one OkHttpClient, created lazily on first use, with a 5 s connect timeout and 10
 * s read and write timeouts. Callbacks run directly on the delivering thread. The URL is read
 * through AppContextHolder's context, so create must run after the Application's onCreate.
 */
package com.vmndmaw.akdjakw

import androidx.lifecycle.ViewModel
import com.core.app.AppContextHolder
import com.xy.weather.thunder.R
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ApiClient(val type: Int = 1) : ViewModel() {

    fun create(): ApiService = Retrofit.Builder()
        .baseUrl(AppContextHolder.getContext().getString(R.string.api_base_url))
        .client(http)
        .callbackExecutor(Executor { it.run() })
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)

    companion object {
        private val http: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
        }
    }
}
