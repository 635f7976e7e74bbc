/*
 * Lets the user pick one of four ring styles in a two-column grid and hands the choice back to the
 * caller. The incoming "style" extra marks the preselected item, and clicks move the single
 * selection. Confirming goes through a dialog, then returns result code 103 with the style number
 * under "selectStyle". Banners are shown in initView and again in initData.
 */
package com.minozo.msnmgsg.timer

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.util.showBanner
import app.common.util.showConfirmDialog
import app.location.util.PrefsUtil
import app.location.util.RingStyleItem
import app.service.boot.ReminderItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R

class RingStyleActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_ring_style

    private var styleItems: ArrayList<ReminderItem>? = null

    /**
     * Index into styleItems, not a style number. For example, an incoming style of 3 gives index
     * 2. A style of 0 matches no item, so the index stays 0 and confirming returns style 1.
     */
    private var selectedIndex = 0

    private var adapter: ReminderIconAdapter? = null

    /**
     * 条目点击事件
     */
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedIndex = position
        // Clearing every flag first keeps at most one item selected. The toggle below therefore
        // always ends true, even when the same item is clicked twice.
        styleItems!!.forEach { it.isSelected = false }
        styleItems!![position].isSelected = !styleItems!![position].isSelected
        this.adapter?.notifyDataSetChanged()
    }

    override fun initView(savedInstanceState: Bundle?) {

        var banner = findViewById<RelativeLayout>(R.id.ecsfm)
        showBanner(this,banner)
        RingStyleItem.setLightStatusBar(this, false)


        val selectStyle = intent.getIntExtra("style", 0)
        styleItems = arrayListOf(
            ReminderItem(1, R.drawable.img_incomming_avtar_qq, selectStyle == 1),
            ReminderItem(2, R.drawable.img_incomming_avtar_wx, selectStyle == 2),
            ReminderItem(3, R.drawable.img_incomming_avtar_xp, selectStyle == 3),
            ReminderItem(4, R.drawable.img_incomming_stryle_default, selectStyle == 4)
        )
        // Start from the preselected style so confirming without a click keeps it
        val preselected = styleItems!!.indexOfFirst { it.isSelected }
        if (preselected >= 0) {
            selectedIndex = preselected
        }

        // Two columns with scrolling disabled lay the four items out as a fixed 2 by 2 grid.
        val layoutManager = object : GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        findViewById<RecyclerView>(R.id.ixbsm).layoutManager = layoutManager
        adapter = ReminderIconAdapter()
        findViewById<RecyclerView>(R.id.ixbsm).adapter = adapter
        adapter?.setList(styleItems)
        // The lambda parameter named adapter shadows the field; onItemClick uses this.adapter to
        // refresh.
        adapter?.setOnItemClickListener { adapter, view, position -> onItemClick(adapter, view, position) }

        findViewById<ImageView>(R.id.avmn).setOnClickListener {
            onBackClick(it)
        }

        findViewById<TextView>(R.id.hclv_tzvun).setOnClickListener {
            onConfirmClick(it)
        }
    }


    /**
     * 确定
     */
    private fun onConfirmClick(it: View) {
            // The result is set only inside the dialog callback.
            showConfirmDialog(this) {
                val intent = Intent()
                // The extra carries the item's style number (1 to 4), not its position.
                intent.putExtra("selectStyle", styleItems!![selectedIndex].style)
                // The caller must check for code 103, since RESULT_OK is not used.
                setResult(103, intent)
                finish()
            }
    }

    /**
     * 返回
     */
    private fun onBackClick(it: View) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Runs on every pause, including when the screen finishes, and sets both flags to true
        // each time.
        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirstMul", true)
    }

    override fun initData() {

        // Runs after initView because setupComponents calls initData second, so both banners are
        // set up.
        var banner2 = findViewById<FrameLayout>(R.id.lffptyx_xoypo)
        showBanner(this,banner2)
    }

}
