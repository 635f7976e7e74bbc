/*
 * Each read parses the stored JSON anew and each write replaces the whole value. Gson turns an
 * empty or missing value into null, which the getters turn into an empty result.
 */
package app.module.decision.core.store

import app.location.util.PrefsUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Calendar

/** The wheel's options and the recorded decisions, kept as JSON in the app's preferences. */
object DecisionStore {
    private const val OPTIONS = "decision_options"
    private const val RECORDS = "decision_records"
    private val gson = Gson()

    class Record(
        var year: Int = 0, var month: Int = 0, var day: Int = 0,
        var date: String = "", var title: String = "", var result: String = ""
    )

    fun getOptions(): Array<String> =
        gson.fromJson(PrefsUtil.getString(OPTIONS), Array<String>::class.java) ?: emptyArray()

    fun saveOptions(options: Array<String>) = PrefsUtil.putString(OPTIONS, gson.toJson(options))

    fun createRecord(): Record = Calendar.getInstance().run {
        // Calendar.MONTH counts from 0, hence the +1: January gives month 1. date, title and
        // result stay "" for the caller to fill.
        Record(get(Calendar.YEAR), get(Calendar.MONTH) + 1, get(Calendar.DAY_OF_MONTH))
    }

    /** Newest first. */
    fun getRecords(): List<Record> =
        gson.fromJson(PrefsUtil.getString(RECORDS), object : TypeToken<List<Record>>() {}.type) ?: emptyList()

    /**
     * Prepends to the stored list, which keeps it newest first; each save rewrites all records.
     */
    fun saveRecord(record: Record) = PrefsUtil.putString(RECORDS, gson.toJson(listOf(record) + getRecords()))
}
