package app.data.util.store

import app.location.util.PrefsUtil
import com.app.main.album.WardrobeItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** The stored clothes: one entry per category and sub-category, with its pieces, kept in the preferences. */
object WardrobeStore {
    private const val KEY = "wardrobe_list"

    fun getWardrobeList(): ArrayList<WardrobeItem> {
        val json = PrefsUtil.getString(KEY)
        if (json.isEmpty()) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<ArrayList<WardrobeItem>>() {}.type)
    }

    /** Stores [entry] in place of the entry of the same category and sub-category. */
    fun saveWardrobe(entry: WardrobeItem) {
        val list = getWardrobeList()
        list.removeAll { it.category == entry.category && it.id == entry.id }
        list.add(entry)
        PrefsUtil.putString(KEY, Gson().toJson(list))
    }
}
