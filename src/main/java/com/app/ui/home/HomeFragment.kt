/*
 * Shows one weather page per saved city in a swipeable pager, with a header naming the current
 * city and a dot indicator when there is more than one page. The list lives in `cities`. It is
 * loaded from CityManager in initView and reloaded when a CitySelectEvent, a qualifying location
 * update or a deferred refresh on unhide reports a change. Each reload replaces `cities`, then
 * calls notifyDataSetChanged, moves the pager, and refreshes the header and indicator. The adapter
 * reads `cities` directly, so the list must be replaced before notifying. Every step uses
 * requireView(), so initView must run after the view exists, and its EventBus registration is
 * undone in onDestroy.
 */
package com.app.ui.home

import android.content.Intent
import android.graphics.Paint
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.data.model.City
import com.data.model.CitySelectEvent
import com.core.app.AppContextHolder
import com.minozo.msnmgsg.adaerrs.CityManageActivity
import com.minozo.msnmgsg.base.BaseFragment
import com.app.ui.feedback.SettingsActivity
import com.widget.pager.CustomViewPager
import com.xy.weather.thunder.R
import me.relex.circleindicator.CircleIndicator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Observer
import app.location.util.CityManager
import app.location.util.LocationTracker
import common.util.core.StatusBarUtils
import app.location.util.ViewClickHelper
import core.access.helper.runIfAllowed
import common.page.core.web.WebPageLauncher

class HomeFragment : BaseFragment() {
    /**
     * Null until initView assigns it, and every reader dereferences it with !!, so nothing may
     * touch it before initView runs.
     */
    private var cities: List<City>? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
    }

    /**
     * Assigned in initView and used by every reload path to rebuild the pages after `cities` is
     * replaced.
     */
    lateinit var viewpagerAdapter: MyViewPagerAdapter
    private var needsRefresh = false // Track if refresh is needed when becoming visible
    private val defaultToolbarColor = ContextCompat.getColor(AppContextHolder.getContext().getApplicationContext(), R.color.home_toolbar_default)
    /**
     * Index of the page the user last selected; openCitySelect uses it to pick the city passed to
     * CityManager.selectCity.
     */
    private var currentPosition = 0

    fun highlightToolbar() {
        requireView().findViewById<Toolbar>(R.id.bjyd_bksps).setBackgroundColor(resources.getColor(R.color.home_toolbar_highlight))
    }

    /**
     * The dots show only for two or more pages: with 1 city they are hidden, with 3 they are
     * visible. The lyosrmb_xjlwdd layout is only ever hidden here; showing it is left to initView
     * and updateHeader.
     */
    fun updateIndicator() {
        // 根据页面数量显示或隐藏指示器
        if (cities!!.size > 0) {
            requireView().findViewById<RelativeLayout>(R.id.lyosrmb_xjlwdd).setVisibility(View.GONE)
        }
        if (cities!!.size == 0 || cities!!.size == 1) {
            requireView().findViewById<CircleIndicator>(R.id.tbuimo).setVisibility(View.GONE)
        } else {
            requireView().findViewById<CircleIndicator>(R.id.tbuimo).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Builds one WeatherFragment2 per entry of the live `cities` list, so page count and content
     * always follow the current list.
     */
    inner class MyViewPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return WeatherFragment2.newInstance(1, cities!![position])
        }

        override fun getCount(): Int {
            return cities!!.size
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged, so a
         * reordered or shortened list never leaves a page bound to an old City.
         */
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun initView() {

        // Register EventBus
        EventBus.getDefault().register(this)

        // Must be loaded before setAdapter, because the pager immediately asks getCount, which
        // dereferences `cities`.
        cities = CityManager.getCityList()

        StatusBarUtils.fitTitleBar(requireActivity(), requireView().findViewById(R.id.bjyd_bksps))

        viewpagerAdapter = MyViewPagerAdapter(getChildFragmentManager())
        requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setAdapter(viewpagerAdapter)
        requireView().findViewById<CircleIndicator>(R.id.tbuimo).setViewPager(requireView().findViewById(R.id.qccjk_wopcxcf))
        requireView().findViewById<Toolbar>(R.id.bjyd_bksps).setVisibility(View.VISIBLE)
        updateIndicator()
        // With an empty list the title shows an add-city prompt and no location observer is
        // attached, so later changes reach this fragment only through CitySelectEvent.
        if (cities!!.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.lyosrmb_xjlwdd).setVisibility(View.VISIBLE)
            requireView().findViewById<AppCompatTextView>(R.id.duzb).setText("添加城市")
        } else {
            requireView().findViewById<RelativeLayout>(R.id.lyosrmb_xjlwdd).setVisibility(View.GONE)
            updateHeader()
            requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setOffscreenPageLimit(1)

            // Observe city changes
            observeCityChanges()
        }
        // Registering the indicator's observer keeps the dot count in step with each
        // notifyDataSetChanged on reload.
        viewpagerAdapter.registerDataSetObserver(requireView().findViewById<CircleIndicator>(R.id.tbuimo).getDataSetObserver())
        requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            // The title falls back from district to city to province to an empty string; for
            // example, an empty district with city "X" shows "X".
            override fun onPageSelected(i: Int) {
                currentPosition = i
                requireView().findViewById<AppCompatImageView>(R.id.mymp).setImageResource(R.mipmap.home_location_icon)
                requireView().findViewById<AppCompatTextView>(R.id.duzb)
                    .setTextColor(resources.getColor(R.color.home_title_text))
                requireView().findViewById<AppCompatTextView>(R.id.duzb).setText(
                    if (!TextUtils.isEmpty(cities!![i].district)) cities!![i].district
                    else if (!TextUtils.isEmpty(cities!![i].city)) cities!![i].city
                    else cities!![i].province ?: ""
                )
                // Posts type "up", which onEvent does not handle, so this fragment ignores its own
                // post.
                EventBus.getDefault().post(CitySelectEvent(cities!![i].cityId, "up"))
                runIfAllowed(requireActivity()) {
                }


            }
            override fun onPageScrollStateChanged(p0: Int) {
            }
        })

        ViewClickHelper.setClickListener(requireView().findViewById(R.id.mymp),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    openCitySelect()
                }
            })


        ViewClickHelper.setClickListener(requireView().findViewById(R.id.glftye_vmlxp),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    openCitySelect()
                }
            })

        requireView().findViewById<TextView>(R.id.sjzr_hmzpfyr).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG)

        // Opens a fixed web page through WebPageLauncher, with a fixed title.
        ViewClickHelper.setClickListener(requireView().findViewById(R.id.nfvdr),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                    WebPageLauncher.openUrl(
                        this@HomeFragment.requireActivity(),
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                        "备案"
                    )
                }
            })

        ViewClickHelper.setClickListener(requireView().findViewById(R.id.oxutq_sitpt),
            object : ViewClickHelper.ClickListener {
                override fun onClick() {
                   startActivity(Intent(this@HomeFragment.requireActivity(),SettingsActivity::class.java))
                }
            })


    }

    /**
     * MAIN mode lets the handler touch views directly. Only the three type values below are
     * handled; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: CitySelectEvent) {
        // Each branch replaces `cities` before notifyDataSetChanged, because the adapter reads the
        // field during the rebuild.
        when (event.type) {
            "city_select" -> {
                val code = event.code
                Log.i("HomeFragment", "===$code")
                cities = CityManager.getCityList()
                viewpagerAdapter.notifyDataSetChanged()
                requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setOffscreenPageLimit(1)
                // `to` stays 0 when no city id equals the code. In that case the header shows the
                // first city while the pager stays where it was. This branch needs a non-empty
                // list, because it indexes cities!![to].
                var to = 0
                // The loop does not break, so if the id appears more than once, the last match
                // decides the page shown.
                for (city in cities!!) {
                    if (city.cityId == code) {
                        to = cities!!.indexOf(city)
                        requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setCurrentItem(to, false)
                        requireView().findViewById<Toolbar>(R.id.bjyd_bksps).setBackgroundColor(resources.getColor(R.color.home_toolbar_highlight))
                        Log.i("HomeFragment", "===to" + cities!!.indexOf(city))
                    }
                }
                requireView().findViewById<AppCompatImageView>(R.id.mymp).setImageResource(R.mipmap.home_location_icon)
                requireView().findViewById<AppCompatTextView>(R.id.duzb)
                    .setTextColor(resources.getColor(R.color.home_title_text))
                requireView().findViewById<AppCompatTextView>(R.id.duzb).setText(
                    if (!TextUtils.isEmpty(cities!![to].district)) cities!![to].district
                    else if (!TextUtils.isEmpty(cities!![to].city)) cities!![to].city
                    else cities!![to].province ?: ""
                )
                updateIndicator()
            }
            "city_location" -> {
                Log.i("HomeFragment", "===city_location")
                // Only sets the flag; the reload happens in onHiddenChanged the next time the
                // fragment becomes visible.
                needsRefresh = true
            }
            "city_select_change" -> {
                Log.i("HomeFragment", "===city_select_change")
                cities = CityManager.getCityList()
                viewpagerAdapter.notifyDataSetChanged()
                requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setOffscreenPageLimit(1)
                // A changed selection always returns to the first page, which is the page
                // updateHeader describes.
                requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setCurrentItem(0)
                updateHeader()
                updateIndicator()
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only a change to shown with a pending flag reloads. The flag is cleared first, so one
        // location event causes at most one reload.
        if (!hidden && needsRefresh) {
            needsRefresh = false
            cities = CityManager.getCityList()
            viewpagerAdapter.notifyDataSetChanged()
            requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setOffscreenPageLimit(1)
            requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setCurrentItem(0)
            updateHeader()
            updateIndicator()
        }
    }

    /**
     * Called only from initView when at least one city exists, so with an empty list no observer
     * is attached.
     */
    fun observeCityChanges() {
        val tracker = LocationTracker.instance
        val observer = Observer { observable, _ ->
            val locationTracker = observable as LocationTracker
            val locationData = locationTracker.locationInfo
            // Reloads only when both the tracker state and CityManager.getCityState for that
            // location equal 1; any other values leave the pages as they are.
            if (locationData.state == 1 && CityManager.getCityState(locationData) == 1) {
                cities = CityManager.getCityList()
                viewpagerAdapter.notifyDataSetChanged()
                requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setOffscreenPageLimit(1)
                requireView().findViewById<CustomViewPager>(R.id.qccjk_wopcxcf).setCurrentItem(0)
                updateHeader()
                updateIndicator()
            }
        }
        tracker.addLocationObserver(observer)
        // Removing the observer when the view is destroyed stops callbacks that would call
        // requireView() on a view that no longer exists.
        viewLifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, e -> if (e == Lifecycle.Event.ON_DESTROY) tracker.deleteObserver(observer) })
    }

    fun resetToolbar() {
        requireView().findViewById<Toolbar>(R.id.bjyd_bksps).setBackgroundColor(resources.getColor(R.color.home_toolbar_reset))
    }

    private fun openCitySelect() {
        runIfAllowed(requireActivity()) {
            // The bounds check covers a currentPosition left past the end of a list that has
            // shrunk; the activity opens either way.
            if (cities != null && cities!!.size > currentPosition) {
                CityManager.selectCity(cities!![currentPosition], true)
            }
            startActivity(Intent(getActivity()!!, CityManageActivity::class.java))
        }
    }

    /**
     * Describes page 0 only, so callers pair it with setCurrentItem(0). With an empty list it
     * shows the lyosrmb_xjlwdd layout and its own prompt text, which differs from initView's.
     */
    private fun updateHeader() {
        if (cities!!.size == 0) {
            requireView().findViewById<RelativeLayout>(R.id.lyosrmb_xjlwdd).setVisibility(View.VISIBLE)
            requireView().findViewById<AppCompatTextView>(R.id.duzb).setText("点击添加城市")
        } else {
            requireView().findViewById<RelativeLayout>(R.id.lyosrmb_xjlwdd).setVisibility(View.GONE)
            requireView().findViewById<AppCompatImageView>(R.id.mymp).setImageResource(R.mipmap.home_location_icon)
            requireView().findViewById<AppCompatTextView>(R.id.duzb)
                .setTextColor(resources.getColor(R.color.home_title_text))
            requireView().findViewById<AppCompatTextView>(R.id.duzb).setText(
                if (!TextUtils.isEmpty(cities!![0].district)) cities!![0].district
                else if (!TextUtils.isEmpty(cities!![0].city)) cities!![0].city
                else cities!![0].province ?: ""
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this)
    }


}
