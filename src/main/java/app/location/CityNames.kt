/*
 * Finds an area's name by its code anywhere in the province, city and district tree read from
 * assets/cities.json.
 */
package app.location

import com.core.app.AppContextHolder
import com.google.gson.Gson

/** A province, city or district of assets/cities.json, with its code. */
class Area(val name: String, val code: String, val children: List<Area>?)

object CityNames {
    /**
     * Read and parsed once, on first use, then kept.
     */
    val provinces: List<Area> by lazy {
        AppContextHolder.getContext().assets.open("cities.json").reader().use {
            Gson().fromJson(it, Array<Area>::class.java).toList()
        }
    }

    fun getCityName(cid: String?): String? = find(provinces, cid)?.name

    /**
     * Depth-first in file order, checking an area before its children, so the first matching code
     * wins; null children count as none.
     */
    private fun find(areas: List<Area>?, cid: String?): Area? {
        for (area in areas.orEmpty()) {
            if (area.code == cid) return area
            find(area.children, cid)?.let { return it }
        }
        return null
    }
}
