/*
 * Fills the records list in onCreate with one inflated row per DecisionStore record, in the order
 * getRecords gives, showing its date, title and result. With no records, a single placeholder text
 * is added instead. The list is built once, so records added while the screen stays open appear
 * only when the activity is created again.
 */
package com.minozo.msnmgsg.clakleawe

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.module.decision.core.store.DecisionStore
import com.xy.weather.thunder.R

/** The recorded decisions, newest first. */
class DetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decision_detail)
        setTitle(R.string.decision_records)
        val list = findViewById<LinearLayout>(R.id.decision_records)
        val records = DecisionStore.getRecords()
        if (records.isEmpty()) list.addView(TextView(this).apply { setText(R.string.decision_empty) })
        records.forEach { r ->
            val row = layoutInflater.inflate(R.layout.item_decision_record, list, false)
            row.findViewById<TextView>(R.id.record_date).text = r.date
            row.findViewById<TextView>(R.id.record_title).text = r.title
            row.findViewById<TextView>(R.id.record_result).text = r.result
            list.addView(row)
        }
    }
}
