package com.data.model

/** EventBus message: [login] tells what happened ("city_select", "city_location", ...) to city [code]. */
class CitySelectEvent(val code: Int, val login: String)
