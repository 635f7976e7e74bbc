package com.data.model

/** EventBus message: [type] tells what happened ("city_select", "city_location", ...) to city [code]. */
class CitySelectEvent(val code: Int, val type: String)
