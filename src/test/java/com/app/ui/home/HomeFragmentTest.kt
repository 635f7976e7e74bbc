/*
 * Checks HomeFragment inside MainActivity together with the city screens: picking cities in
 * CityPickerActivity, choosing one in CityManageActivity, locating through LocationClient and
 * showing weather from the local server. home() saves the city list to CityManager before
 * MainActivity is built, and keeps the activity in main so started intents can be checked. The
 * other screens reach the home only through the stored list and delayed events, so each check
 * idles the main looper before reading the home's pager and title.
 */
package com.app.ui.home

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.location.util.CityManager
import app.location.util.qualityColor
import app.sdk.location.LocationClient
import com.amap.api.location.AMapLocation
import com.data.model.City
import com.minozo.msnmgsg.adaerrs.CityManageActivity
import com.minozo.msnmgsg.adaerrs.CityPickerActivity
import com.weather.ui.MainActivity
import com.xy.weather.thunder.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.ApiServerRule
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private lateinit var main: MainActivity

    private fun home(vararg cities: City): HomeFragment {
        CityManager.saveCities(cities.toList())
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // single() fails if the activity holds no HomeFragment, or more than one.
        return main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
    }

    private fun HomeFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun HomeFragment.panel() = requireView().findViewById<View>(R.id.lyosrmb_xjlwdd).visibility
    private fun HomeFragment.pager() = requireView().findViewById<ViewPager>(R.id.qccjk_wopcxcf)

    private fun picker() = Robolectric.buildActivity(CityPickerActivity::class.java).setup().get().also { idle() }

    /**
     * Taps one name per level (province, city, district). The list is looked up again each time
     * because its content changes, and the third tap must finish the picker.
     */
    private fun pick(vararg names: String) {
        val p = picker()
        for (name in names) {
            val list = p.findViewById<ListView>(R.id.picker_list)
            // first() throws if the name is not in the current level.
            val i = (0 until list.count).first { list.getItemAtPosition(it) == name }
            list.performItemClick(null, i, i.toLong())
            idle()
        }
        assertTrue(p.isFinishing)
    }

    /**
     * A getter, so each use builds a fresh City and no test sees another test's changes.
     */
    private val chaoyang get() = City(110105, "北京市", "北京市", "朝阳区").apply { isDefault = true }

    @Test
    fun pickedCitiesGetAPageEach() {
        val home = home()
        assertEquals(View.VISIBLE, home.panel())
        // Starting from an empty list, the first pick, 南山区, becomes the default and 朝阳区 is added
        // after it. Picking 南山区 again adds nothing, which leaves two pages and hides the panel.
        pick("广东省", "深圳市", "南山区")
        pick("北京市", "北京市", "朝阳区")
        pick("广东省", "深圳市", "南山区")
        assertEquals(listOf("南山区" to true, "朝阳区" to false), CityManager.getCityList().map { it.district to it.isDefault })
        assertEquals(2, home.pager().adapter!!.count)
        assertEquals("南山区", home.text(R.id.duzb))
        assertEquals(View.GONE, home.panel())
    }

    @Test
    fun tappingAManagedRowShowsThatCityAtHome() {
        // With two cities, the manage screen's row 1 is 南山区, and the home must switch to it.
        val home = home(chaoyang, City(440305, "广东省", "深圳市", "南山区"))
        home.requireView().findViewById<View>(R.id.glftye_vmlxp).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(CityManageActivity::class.java.name, started.component!!.className)
        val controller = Robolectric.buildActivity(CityManageActivity::class.java, started).setup()
        val manage = controller.get()
        idle()
        manage.findViewById<RecyclerView>(R.id.govypm_ehgbc).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.wnzm_eikjsh).performClick()
        assertTrue(manage.isFinishing)
        // Destroyed before the event's 100 ms delay ends: the event still arrives.
        controller.pause().stop().destroy()
        // The 200 ms covers the 100 ms delay of the event sent when the row was tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(1, home.pager().currentItem)
        assertEquals("南山区", home.text(R.id.duzb))
    }

    @Test
    fun locateAddsTheLocatedCityFirst() {
        val home = home(chaoyang)
        val p = picker()
        // A null fix makes locating fail with a toast, and the picker stays open for the second
        // try.
        LocationClient.setMockFix(null)
        p.findViewById<View>(R.id.picker_locate).performClick()
        idle()
        assertEquals("定位失败，请选择城市", ShadowToast.getTextOfLatestToast())
        LocationClient.setMockFix(AMapLocation("广东省", "深圳市", "南山区", "440305"))
        p.findViewById<View>(R.id.picker_locate).performClick()
        idle()
        // The fix is reset so that later tests locate nothing unless they set one.
        LocationClient.setMockFix(null)
        assertTrue(p.isFinishing)
        // The located city is put first, ahead of 朝阳区, and the home shows it.
        assertEquals(listOf(true, false), CityManager.getCityList().map { it.isLocation })
        assertEquals(2, home.pager().adapter!!.count)
        assertEquals("南山区", home.text(R.id.duzb))
    }

    @Test
    fun aClosedHomeIgnoresLaterFixes() {
        // A first MainActivity is set up and then destroyed. The later fix reaching that closed
        // home must not stop the live one from showing 南山区.
        CityManager.saveCities(listOf(chaoyang))
        Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }.destroy()
        // Calling home() with no cities empties the stored list before the second MainActivity
        // starts.
        val home = home()
        LocationClient.setMockFix(AMapLocation("广东省", "深圳市", "南山区", "440305"))
        picker().findViewById<View>(R.id.picker_locate).performClick()
        idle()
        LocationClient.setMockFix(null)
        assertEquals("南山区", home.text(R.id.duzb))
    }

    @Test
    fun weatherPageShowsServerDataAndSurvivesAFailure() {
        ApiServerRule.ensureStarted()
        // City 火星 is unknown to the server, so its page must show the failure while the 北京市 page
        // shows data.
        val home = home(chaoyang, City(1, "火星", "", ""))
        // Pages are found by each child fragment's province argument; the result is null while a
        // page is not yet created.
        fun page(province: String) = home.childFragmentManager.fragments
            .firstOrNull { it.requireArguments().getString("province") == province }?.view
        fun status(p: String) = page(p)?.findViewById<TextView>(R.id.weather_status)?.text?.toString()
        val end = System.currentTimeMillis() + 10_000
        // Waits up to 10 s while either page is missing or still shows its loading text.
        while (listOf("北京市", "火星").any { status(it) in listOf(null, "天气加载中…") } && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        val ok = page("北京市")!!
        fun text(id: Int) = ok.findViewById<TextView>(id).text.toString()
        assertEquals(listOf("26°", "晴"), listOf(text(R.id.weather_temp), text(R.id.weather_condition)))
        val aqi = ok.findViewById<TextView>(R.id.weather_aqi)
        assertEquals("空气质量 42 优", aqi.text.toString())
        // The AQI text colour must equal what qualityColor gives for 优.
        assertEquals(qualityColor("优"), aqi.currentTextColor)
        assertEquals("天气获取失败", status("火星"))
        // The failure also shows the server's message as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("未找到该地区的天气"))
    }
}
