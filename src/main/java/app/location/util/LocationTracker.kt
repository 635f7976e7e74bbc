/*
 * Wraps a location client in a lazily created singleton Observable that requests a single
 * high-accuracy fix with address details. Each callback goes through handleLocation, which writes
 * the outcome into the shared locationInfo and then stops the client. State 1 marks a usable city
 * and code, and state 0 marks a failure. Observers register through addLocationObserver and read
 * locationInfo after each notification.
 */
package app.location.util

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import app.location.CityNames
import app.sdk.location.LocationClient
import app.sdk.location.LocationListener
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.core.app.AppContextHolder
import com.weatherapp.model.CityItem
import com.weatherapp.model.LocationInfo
import java.util.Observable
import java.util.Observer

/**
 * Observable ignores notifyObservers unless setChanged was called first, so every outcome path
 * here pairs the two calls.
 */
class LocationTracker private constructor() : Observable() {

  lateinit var mLocationClient: LocationClient

  lateinit var mLocationOption: AMapLocationClientOption

  /**
   * This one object is reused for every fix. A later update that writes only some fields leaves
   * earlier province or district values in place.
   */
  val locationInfo = LocationInfo()

  private val locationCallback = LocationListener { location: AMapLocation? ->
    handleLocation(location)
  }

  init {
    // This runs once, when instance is first read, so the client and its options exist before any
    // caller touches them.
    initLocation()
  }

  private fun initLocation() {
    mLocationClient = LocationClient(AppContextHolder.context)
    mLocationClient.setLocationListener(locationCallback)
    mLocationOption = AMapLocationClientOption()
    mLocationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
    mLocationOption.isNeedAddress = true
    // Once mode gives one fix per start, and handleLocation also stops the client after each
    // callback.
    mLocationOption.isOnceLocation = true
    mLocationOption.isWifiActiveScan = true
    // 设置定位间隔,单位毫秒
    mLocationOption.interval = 10000
    mLocationClient.setLocationOption(mLocationOption)
  }

  fun destroy() {
    mLocationClient?.run {
      stopLocation()
      onDestroy()
    }
  }

  fun addLocationObserver(observer: Observer){
    addObserver(observer)
  }

  /**
   * A null location produces no notification and only stops the client. An error code, or a
   * success without adCode, sets state 0.
   */
  private fun handleLocation(location: AMapLocation?) {
    if (location != null) {
      // 定位成功回调信息，设置相关消息
      if (location.errorCode == 0) {
        Log.e(
          "LocationUtils",
          "province:" + location.province + "=city:" + location.city + "=district" + location.district
        )
        if (TextUtils.isEmpty(location.adCode)) {
          locationInfo.state = 0
          setChanged()
          notifyObservers()
        } else {
          // Hong Kong and Macau get fixed codes instead of adCode and leave province and district
          // untouched. city!! throws if city is null while adCode is present.
          if (location.city!!.startsWith("香港")) {
            locationInfo.city = (location.city)
            locationInfo.state = 1
            locationInfo.code = "810000"
          } else if (location.city!!.startsWith("澳门")) {
            locationInfo.city = (location.city)
            locationInfo.state = 1
            locationInfo.code = "820000"
          } else {
            locationInfo.province = (location.province)
            locationInfo.city = (location.city)
            locationInfo.district = (location.district)
            locationInfo.state = 1
            locationInfo.code = (location.adCode)
          }
          setChanged()
          notifyObservers()
        }
      } else {
        // 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
        Log.e(
          "LocationUtils",
          "location Error, ErrCode:"
                  + location.errorCode + ", errInfo:"
                  + location.errorInfo
        )
        locationInfo.state = 0
        setChanged()
        notifyObservers()
      }
    }
    // 停止定位
    if (mLocationClient != null) {
      // This stop runs after every callback, including null ones, so each start yields at most one
      // update.
      mLocationClient.stopLocation()
    }
  }


  companion object {
    /**
     * SYNCHRONIZED lazy builds exactly one tracker, even under concurrent first access.
     */
    val instance: LocationTracker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationTracker() }

    init {
      // 主线程消息：1 定位失败，2 按城市 id 更新城市
      Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        when (msg.what) {
          1 -> {
            instance.locationInfo.state = 0
            instance.setChanged()
            instance.notifyObservers()
          }
          2 -> {
            run {
              val cityItem = msg.obj as CityItem
              val cityName = CityNames.getCityName(cityItem.cid)!!
              Log.e("LocationUtils==", cityName)
              instance.locationInfo.state = 1
              instance.locationInfo.city = cityName
              instance.setChanged()
              instance.notifyObservers()
            }
          }
        }
        true
      })
    }

  }
}
