// Stand-in for the AMap location SDK's fix (not served here); see app.sdk.location.LocationClient.
package com.amap.api.location

class AMapLocation(
    var province: String? = null,
    var city: String? = null,
    var district: String? = null,
    var adCode: String? = null
) {
    var errorCode = 0
    var errorInfo: String? = null
}

class AMapLocationClientOption {
    enum class AMapLocationMode { Hight_Accuracy }

    var locationMode = AMapLocationMode.Hight_Accuracy
    var isNeedAddress = false
    var isOnceLocation = false
    var isWifiActiveScan = false
    var interval = 2000L
}
