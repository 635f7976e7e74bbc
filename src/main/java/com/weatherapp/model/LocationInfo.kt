package com.weatherapp.model

/** The last location result: state 1 = a city was resolved, 0 = failure. */
class LocationInfo {
    var state = 0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var code: String? = null
}
