/*
 * Shows the saved cities in a swipeable list, where the user can delete a city, reorder by
 * dragging, mark a city as selected, or open one. Each change goes through CityManager first, and
 * the list is then reloaded from it. The edit button runs a login check, then hides the add and
 * edit buttons, shows the done button and turns on long-press drag; the done button reverses these
 * steps. Leaving the screen can post a CitySelectEvent on EventBus through a main-thread Handler
 * 100 ms after finish(), so subscribers get it once this screen has closed.
 */
package com.minozo.msnmgsg.adaerrs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.app.util.LoginUtils
import app.common.util.showBanner
import app.location.util.CityManager
import app.location.util.PrefsUtil
import app.location.util.ToastUtils
import app.location.util.ViewClickHelper
import app.location.util.RingStyleItem
import com.data.model.CitySelectEvent
import com.data.model.City
import com.minozo.msnmgsg.base.BaseViewModelActivity
import com.umeng.analytics.MobclickAgent
import com.vmndmaw.akdjakw.CityManageViewModel
import com.xy.weather.thunder.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.util.Collections

class CityManageActivity : BaseViewModelActivity<CityManageViewModel>() {

    /**
     * Its data list is the live list that drag swaps in place and then saves through CityManager.
     */
    private val adapter by lazy { SelectedCityAdapter() }
    /**
     * Set by the first open-row tap and never cleared, because the screen finishes right after;
     * later taps during the close are ignored.
     */
    private var exiting = false
    /**
     * Becomes true only when CityManager.selectCity succeeds; onBackPressed uses it to choose
     * between a select event and a list-changed event.
     */
    private var cityChanged = false
    private var pendingCity: Job? = null
    /**
     * Posts the delayed EventBus events; nothing removes these callbacks, so they still run after
     * finish().
     */
    private val handler = Handler(Looper.getMainLooper())

    private var editMode = false  // 添加编辑模式标志
    override fun getLayoutId(): Int = R.layout.activity_city_manage

    override fun observeViewModel() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val rootView = findViewById<LinearLayout>(R.id.bcndevi_xbkrnf)
        RingStyleItem.bind(this, rootView!!)

        PrefsUtil.put("isFirst", true)
        PrefsUtil.put("isFirst1", true)

        // 按钮
        findViewById<ImageView>(R.id.ntaqos_xoso).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.pnneh_hlign).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.dmertnm_cbcw).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.lviqshg_hfzy).visibility = View.GONE


        findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).adapter = adapter

        // Add and remove run for 1000 ms, much slower than the animator's defaults, so row changes
        // stay visible.
        val itemAnimator = DefaultItemAnimator()
        // 添加动画
        itemAnimator.addDuration = 1000
        itemAnimator.removeDuration = 1000
        findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).itemAnimator = itemAnimator

        // 设置空状态视图
        adapter.setEmptyView(R.layout.layout_city_empty)

        // Dispatches on the tapped child view's id; position indexes adapter.data directly.
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.data[position]
            when (view.id) {
                // Guards run in order: location city, then default city, then the last remaining
                // city. Only after all three pass is deleteCity called, and the list is reloaded
                // only if it returns true. For example, with one city left that is neither
                // location nor default, the toast "城市不能为空" shows and nothing is deleted.
                R.id.leengti_dxnedr -> {
                    if (item.isLocation) {
                        ToastUtils.showShort("不能删除定位城市")
                        return@setOnItemChildClickListener
                    }
                    if (item.isDefault) {
                        ToastUtils.showShort("不能删除默认城市")
                        return@setOnItemChildClickListener
                    }
                    if (CityManager.getCityList().size == 1) {
                        ToastUtils.showShort("城市不能为空")
                        return@setOnItemChildClickListener
                    }
                    if (CityManager.deleteCity(item)) {
                        refreshCityList()
                    }
                }

                // Ignored in edit mode or once exiting is set. The select event for this row is
                // posted 100 ms later, after finish() has been called.
                R.id.wnzm_eikjsh -> {
                    if (adapter.isEditMode || exiting) return@setOnItemChildClickListener
                    exiting = true
                    handler.postDelayed({ postCitySelectClick(item) }, 100)
                    finish()
                }

                // On success the list is reloaded so the rows show the new state, and
                // onBackPressed later sees cityChanged.
                R.id.pajgggt_uupxq -> {
                    if (CityManager.selectCity(item)) {
                        cityChanged = true
                        refreshCityList()
                    }
                }
            }
        }

        //设置拖动监听
        findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).setOnItemMoveListener(object : OnItemMoveListener {
            // Row 0 is pinned: any move from or onto position 0 returns false and changes nothing.
            // Dragging row 2 onto row 1 swaps entries 1 and 2, saves the whole list, then animates
            // the move.
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
                val fromPosition = srcHolder.adapterPosition
                val toPosition = targetHolder.adapterPosition

                if (fromPosition == 0 || toPosition == 0) return false

                // 交换数据源中的位置
                Collections.swap(adapter.data, fromPosition, toPosition)

                // 保存最新顺序
                CityManager.saveCities(adapter.data)

                // 通知适配器移动项目
                adapter.notifyItemMoved(fromPosition, toPosition)

                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            }
        })

        // Routes through onBackPressed so the toolbar back button posts the same events as the
        // system back key.
        ViewClickHelper.setClickListener(findViewById<ImageButton>(R.id.cfws_jyxcdhi), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                onBackPressed()
            }
        })

        // Opens CityPicker with argument 1 and closes this screen without posting an event. Unlike
        // the add icon below, it logs no analytics event and skips the login check.
        ViewClickHelper.setClickListener(findViewById<LinearLayout>(R.id.dmertnm_cbcw), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                CityPicker.launch(this@CityManageActivity, 1)
                finish()
            }
        })

        ViewClickHelper.setClickListener(findViewById<ImageView>(R.id.ntaqos_xoso), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@CityManageActivity, "wxtq_tjcs")
                LoginUtils.checkLogin(this@CityManageActivity, action = {
                    CityPicker.launch(this@CityManageActivity, 1)
                    finish()
                })
            }
        })

        // The editMode field and the adapter flag are set together only here. notifyDataSetChanged
        // rebinds every row so the items redraw for edit mode.
        ViewClickHelper.setClickListener(findViewById<ImageView>(R.id.pnneh_hlign), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@CityManageActivity, "wxtq_bjcs")
                LoginUtils.checkLogin(this@CityManageActivity, action = {
                    editMode = true
                    adapter.isEditMode = true  // 同步更新适配器的编辑模式状态
                    adapter.notifyDataSetChanged()

                    // 按钮
                    findViewById<ImageView>(R.id.ntaqos_xoso).visibility = View.GONE
                    findViewById<ImageView>(R.id.pnneh_hlign).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.dmertnm_cbcw).visibility = View.GONE
                    findViewById<ImageView>(R.id.lviqshg_hfzy).visibility = View.VISIBLE


                    // 开启拖动功能
                    findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).setLongPressDragEnabled(true)
                })
            }
        })

        // Clears only the adapter's flag; the activity's editMode field stays true, so
        // onBackPressed still treats this visit as edited.
        ViewClickHelper.setClickListener(findViewById<ImageView>(R.id.lviqshg_hfzy), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                adapter.isEditMode = false  // 退出适配器的编辑模式
                adapter.notifyDataSetChanged()

                // 按钮
                findViewById<ImageView>(R.id.ntaqos_xoso).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.pnneh_hlign).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.dmertnm_cbcw).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.lviqshg_hfzy).visibility = View.GONE

                // 关闭拖动功能
                findViewById<SwipeRecyclerView>(R.id.govypm_ehgbc).setLongPressDragEnabled(false)
            }
        })
        // First load; the adapter shows the empty-state layout when CityManager returns no cities.
        refreshCityList()
    }

    override fun initData() {
        showBanner(this, findViewById<FrameLayout>(R.id.lffptyx_xoypo))
    }

    /**
     * CityManager is the source of truth; setNewData replaces the adapter contents with whatever
     * list it returns.
     */
    private fun refreshCityList() {
        val cities = CityManager.getCityList()
        adapter.setNewData(cities)
    }

    /**
     * A null city posts nothing; otherwise the event carries the city's id and the tag
     * "city_select".
     */
    private fun postCitySelect(city: City?) {
        city?.let {
            EventBus.getDefault().post(CitySelectEvent(it.cityId, "city_select"))
        }
    }

    private fun postCitySelectClick(city: City?) {
        city?.let {
            EventBus.getDefault().post(CitySelectEvent(it.cityId, "city_select"))
        }
    }

    /**
     * Id -1 with the tag "city_select_change" reports that the list changed without naming a city.
     */
    private fun postCityListChanged() {
        EventBus.getDefault().post(CitySelectEvent(-1, "city_select_change"))
    }

    override fun createViewModel(): CityManageViewModel {
        return getViewModel(clazz = CityManageViewModel::class)
    }

    /**
     * Posts only if edit mode was entered during this visit or the list is empty; otherwise the
     * screen just finishes. A list-changed event is sent when no city was selected here, no
     * default exists, or its cityId is 0; otherwise the default city is sent. Example: after edit
     * mode and selecting city 7 as default, "city_select" with id 7 is posted 100 ms after
     * finish().
     */
    override fun onBackPressed() {
        val list = CityManager.getCityList()
        if (editMode || list.isEmpty()) {
            val lastCity = list.find { it.isDefault }
            if (!cityChanged || lastCity == null || lastCity.cityId == 0) {
                handler.postDelayed({ postCityListChanged() }, 100)
            } else {
                handler.postDelayed({ postCitySelect(lastCity) }, 100)
            }
        }
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending select or change event is kept: it is posted just before finish and has to
        // reach the home tab after this screen is gone.
        pendingCity?.cancel()
    }
}
