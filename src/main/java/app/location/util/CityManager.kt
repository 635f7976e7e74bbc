package app.location.util

import com.data.model.City
import com.google.gson.Gson
import com.weatherapp.model.LocationInfo

/** The saved cities, kept as JSON in the preferences under [KEY]; the first one saved is the default. */
object CityManager {
    private const val KEY = "city_manager"

    fun getCityList(): MutableList<City> {
        val json = PrefsUtil.getString(KEY)
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, Array<City>::class.java).toMutableList()
    }

    fun saveCities(cities: List<City>) = PrefsUtil.put(KEY, Gson().toJson(cities))

    /** Removes the city with [city]'s id; answers whether one was removed. */
    fun deleteCity(city: City): Boolean {
        val list = getCityList()
        if (!list.removeAll { it.cityId == city.cityId }) return false
        saveCities(list)
        return true
    }

    /**
     * Adds [city] when it is not saved yet and, with [makeDefault] (or as the first city), makes it
     * the default. Answers whether the list changed.
     */
    fun selectCity(city: City, makeDefault: Boolean = true): Boolean {
        val list = getCityList()
        var saved = list.find { it.cityId == city.cityId }
        val added = saved == null
        if (saved == null) {
            saved = city
            list.add(saved)
        }
        val toDefault = (makeDefault || list.size == 1) && !saved.isDefault
        if (toDefault) list.forEach { it.isDefault = it === saved }
        if (added || toDefault) saveCities(list)
        return added || toDefault
    }

    /** Puts the located city first (replacing an earlier one); answers 1 when the list changed. */
    fun getCityState(info: LocationInfo): Int {
        val id = info.code?.toIntOrNull() ?: return 0
        val list = getCityList()
        val old = list.find { it.isLocation }
        if (old != null && old.cityId == id && old.city == info.city && old.district == info.district) return 0
        val located = City(id, info.province, info.city, info.district)
        located.isLocation = true
        located.isDefault = list.isEmpty() || list.any { it.isDefault && (it.isLocation || it.cityId == id) }
        list.removeAll { it.isLocation || it.cityId == id }
        list.add(0, located)
        saveCities(list)
        return 1
    }
}
