/*
 * Sealed result: Success carries non-null data, and Error carries an Exception.
 */
package com.weatherapp.model.network

sealed class ApiResult<out T : Any> {
    data class Success<out T : Any>(val data: T) : ApiResult<T>()
    data class Error(val exception: Exception) : ApiResult<Nothing>()
}
