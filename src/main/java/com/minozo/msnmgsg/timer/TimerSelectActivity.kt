/*
 * Shows five fixed timer lengths in a non-scrolling list and marks the one the caller passed in. A
 * tap sends the chosen seconds back as an activity result and closes the screen. The item list is
 * built in initView and shared with the click handler, so clicks work only after initView has run.
 */
package com.minozo.msnmgsg.timer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import app.location.util.PrefsUtil
import app.location.util.RingStyleItem
import app.service.boot.TimeOption
import app.ui.util.adjustForStatusBar

class TimerSelectActivity : BaseActivity() {

    private var adapter: TimerOptionAdapter? = null
    private lateinit var items: ArrayList<TimeOption>

    // Selects only the tapped option and returns its time to the caller.
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        for (i in items) {
            i.isSelected = false
        }
        // Every flag was just cleared, so this toggle always ends true for the tapped row.
        items[position].isSelected = !items[position].isSelected
        this.adapter?.notifyDataSetChanged()

        val intent =
            Intent().putExtra("selectTime", items[position].time)
        // The caller receives result code 102 with the seconds under "selectTime". For example,
        // tapping the third row returns 20.
        setResult(102, intent)
        finish()
    }

    private fun onBackClick(view: View) {
        finish()
    }


    override fun getLayoutId(): Int = R.layout.layout_timer_detail

    override fun initView(savedInstanceState: Bundle?) {

        val rl = findViewById<RelativeLayout>(R.id.xapuaa)
        RingStyleItem.bind(this, rl)

        RingStyleItem.setRingStyleEnabled(this, true)
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirstMul", true)
        findViewById<ImageView>(R.id.avmn).setOnClickListener {
            onBackClick(it)
        }
        // Without an extra the time is 0. That value, or any value outside 5, 10, 20, 30 and 40
        // (such as 15), leaves no row selected.
        val time = intent.getIntExtra("time", 0)
        items = arrayListOf(
            TimeOption(5, time == 5),
            TimeOption(10, time == 10),
            TimeOption(20, time == 20),
            TimeOption(30, time == 30),
            TimeOption(40, time == 40)
        )

        // Vertical scrolling is disabled, so the five rows never scroll.
        val layoutManager: LinearLayoutManager = object : LinearLayoutManager(this, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        findViewById<RecyclerView>(R.id.lfggj).layoutManager = layoutManager

        adapter = TimerOptionAdapter()
        findViewById<RecyclerView>(R.id.lfggj).adapter = adapter
        adapter?.setList(items)
        adapter?.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }
    }

    override fun initData() {
        adjustForStatusBar(
            findViewById<FrameLayout>(R.id.lffptyx_xoypo)
        )
    }


}
