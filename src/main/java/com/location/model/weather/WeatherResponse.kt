/*
 * Weather reply holding a city and its readings, each a nullable string defaulting to null.
 */
package com.location.model.weather

data class WeatherResponse(
    val city: String? = null,
    val temperature: String? = null,
    val weather: String? = null,
    val aqi: String? = null,
    val quality: String? = null,
    val humidity: String? = null,
    val wind: String? = null
)
