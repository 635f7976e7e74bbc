/*
 * Wraps one read-only string, cid, set at construction.
 */
package com.weatherapp.model

class CityItem(val cid: String)
