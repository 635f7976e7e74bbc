/*
 * Walks a province, city, district tree: path holds the areas tapped so far, and areas() lists the
 * children of its last entry, or the provinces while it is empty. Tapping an area with children
 * pushes it. A leaf is saved through CityManager and announced by a city_select event, and then
 * the screen finishes. Back pops one level. Locate instead waits for one LocationTracker result
 * and finishes on success.
 */
package com.minozo.msnmgsg.adaerrs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import app.location.Area
import app.location.CityNames
import app.location.util.CityManager
import app.location.util.LocationTracker
import app.location.util.ToastUtils
import com.data.model.City
import com.data.model.CitySelectEvent
import com.minozo.msnmgsg.base.BaseActivity
import com.weatherapp.model.LocationInfo
import com.xy.weather.thunder.R
import org.greenrobot.eventbus.EventBus
import java.util.Observer

/** Lists provinces, then cities, then districts of assets/cities.json; a picked district is added. */
class CityPickerActivity : BaseActivity() {
    private val path = ArrayList<Area>()
    private val handler = Handler(Looper.getMainLooper())

    // Posted, so that observers added earlier (the home tab's) see the fix first.
    private val locationObserver = Observer { o, _ ->
        val info = (o as LocationTracker).locationInfo
        handler.post { onLocated(info) }
    }

    override fun getLayoutId(): Int = R.layout.activity_city_picker

    override fun initView(savedInstanceState: Bundle?) {
        // The position indexes areas() at tap time. That matches the list because showAreas
        // rebuilds the adapter from that same list after every change to path.
        findViewById<ListView>(R.id.picker_list).setOnItemClickListener { _, _, position, _ -> pick(areas()[position]) }
        findViewById<TextView>(R.id.picker_back).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.picker_locate).setOnClickListener { locate() }
        showAreas()
    }

    override fun initData() {}

    private fun areas(): List<Area> = path.lastOrNull()?.children ?: CityNames.provinces

    private fun showAreas() {
        findViewById<TextView>(R.id.picker_title).text =
            if (path.isEmpty()) "选择城市" else path.joinToString(" ") { it.name }
        findViewById<ListView>(R.id.picker_list).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, areas().map { it.name })
    }

    private fun pick(area: Area) {
        if (!area.children.isNullOrEmpty()) {
            path.add(area)
            showAreas()
            return
        }
        // Example: leaf D under province P and city C gives names [P, C, D]. A leaf tapped at the
        // province level gives [P], so the City gets a null city and district.
        val names = path.map { it.name } + area.name
        val city = City(area.code.toInt(), names[0], names.getOrNull(1), names.getOrNull(2))
        CityManager.selectCity(city, false)
        EventBus.getDefault().post(CitySelectEvent(city.cityId, "city_select"))
        finish()
    }

    private fun locate() {
        findViewById<TextView>(R.id.picker_locate).text = "定位中…"
        // Registered before startLocation, so even a quick result reaches it.
        LocationTracker.instance.addLocationObserver(locationObserver)
        LocationTracker.instance.mLocationClient.startLocation()
    }

    private fun onLocated(info: LocationInfo) {
        // Removed on the first result, success or failure, so later fixes no longer act on this
        // screen.
        LocationTracker.instance.deleteObserver(locationObserver)
        if (info.state != 1) {
            findViewById<TextView>(R.id.picker_locate).text = "定位"
            ToastUtils.show("定位失败，请选择城市")
            return
        }
        CityManager.getCityState(info)
        // A missing or non-numeric code is posted as 0.
        EventBus.getDefault().post(CitySelectEvent(info.code?.toIntOrNull() ?: 0, "city_select"))
        finish()
    }

    override fun onBackPressed() {
        if (path.isEmpty()) super.onBackPressed() else {
            path.removeAt(path.size - 1)
            showAreas()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the observer and drops any posted onLocated call, so nothing touches this
        // activity's views after it is destroyed.
        LocationTracker.instance.deleteObserver(locationObserver)
        handler.removeCallbacksAndMessages(null)
    }
}
