/*
 * Retrofit endpoints, each a suspend function returning a BaseResponse envelope. getWeather posts
 * form fields with caller-given headers. Suppressing wildcards keeps the map types as Map<String,
 * Any>, since Retrofit rejects wildcard parameter types. feedback and getConfig send their objects
 * as JSON bodies, and getAgreementList is a plain GET.
 */
package com.vmndmaw.akdjakw

import com.data.bean.AgreementItem
import com.data.bean.ConfigData
import com.data.bean.FeedbackRequest
import com.data.bean.VersionQuery
import com.location.model.weather.WeatherResponse
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface ApiService {
    @FormUrlEncoded
    @POST("api/weather")
    suspend fun getWeather(
        @HeaderMap headers: Map<String, @JvmSuppressWildcards Any>,
        @FieldMap params: Map<String, @JvmSuppressWildcards Any>
    ): BaseResponse<WeatherResponse>

    @POST("api/feedback")
    suspend fun feedback(@Body request: FeedbackRequest): BaseResponse<String>

    @GET("api/agreements")
    suspend fun getAgreementList(): BaseResponse<List<AgreementItem>>

    @POST("api/config")
    suspend fun getConfig(@Body query: VersionQuery): BaseResponse<ConfigData>
}
