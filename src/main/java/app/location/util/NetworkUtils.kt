/*
 * Provides network-reachability checks and a wrapper that turns exceptions from suspend API calls
 * into error results instead of thrown failures.
 */
package app.location.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

import com.weatherapp.model.network.ApiResult
import com.core.app.AppContextHolder

/**
 * 判断当前是否有可用网络（WiFi、蜂窝或以太网）
 */
fun isNetworkAvailable(): Boolean {
  val cm = AppContextHolder.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    // On API 23 and later, a null manager, no active network or missing capabilities all return
    // false. Ethernet counts as available only on this path.
    val nwk = cm?.getNetworkCapabilities(cm.activeNetwork) ?: return false
    return nwk.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
           nwk.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
           nwk.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
  }
  // On older versions, the deprecated NetworkInfo type accepts only WiFi or mobile connections.
  @Suppress("DEPRECATION")
  val ni: NetworkInfo = cm?.activeNetworkInfo ?: return false
  @Suppress("DEPRECATION")
  return ni.type == ConnectivityManager.TYPE_WIFI ||
         ni.type == ConnectivityManager.TYPE_MOBILE
}

/**
 * 执行 API 调用，出现异常时返回 Error
 */
suspend fun <T : Any> safeApiCall(call: suspend () -> ApiResult<T>): ApiResult<T> {
  // Any Exception thrown by call, including coroutine cancellation, comes back as ApiResult.Error
  // and is never rethrown. Results from call pass through unchanged.
  return try {
    call()
  } catch (e: Exception) {
    ApiResult.Error(e)
  }
}
