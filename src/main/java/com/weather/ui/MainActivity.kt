/*
 * Hosts a four-tab main screen that swaps fragments in one container, and also reads push payloads
 * and refreshes weather for the default city. Each tab handler runs one transaction: it hides
 * every fragment already created and resets all four tab visuals. It then adds its own fragment on
 * first use or shows the existing one, and highlights its tab. The selected flag on each tab
 * layout is the shared record of the current tab. On creation and on each new intent, push extras
 * are parsed and copied onto that intent, the splash screen is closed, and a background weather
 * request starts.
 */
package com.weather.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import com.androidx.utilcode.CoreAppActivityUtil
import com.location.model.weather.WeatherResponse
import com.gyf.immersionbar.ImmersionBar
import com.minozo.msnmgsg.base.BaseActivity
import com.minozo.msnmgsg.timer.MineFragment
import com.minozo.msnmgsg.clakleawe.DecisionFragment
import com.app.main.album.WardrobeFragment
import com.app.ui.home.HomeFragment
import com.umeng.analytics.MobclickAgent
import com.xy.weather.thunder.R
import com.xy.weather.thunder.ui.splash.SplashActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import app.location.util.ToastUtils
import app.location.util.WeatherIconUtils
import app.location.util.CityManager
import com.vmndmaw.akdjakw.ApiClient

class MainActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.act_main

    override fun initData() {}

    /**
     * homeFragment must exist before showHomeTab, which dereferences it with !! and adds it
     * directly without hiding anything, so this relies on the container being empty at this point.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }

        showHomeTab()

        findViewById<LinearLayout>(R.id.whczzas_ziigaye).setOnClickListener { view -> onHomeTabClick(view) }

        findViewById<LinearLayout>(R.id.hylyqzz).setOnClickListener { view -> onWardrobeTabClick(view) }

        findViewById<LinearLayout>(R.id.slnnime).setOnClickListener { view -> onDecisionTabClick(view) }

        findViewById<LinearLayout>(R.id.lyxy).setOnClickListener { view -> onMineTabClick(view) }
    }

    private fun onMineTabClick(view: View?) {
        // A second tap on the tab that is already selected returns here, so its fragment is never
        // added twice and no empty transaction is committed.
        if (findViewById<LinearLayout>(R.id.lyxy).isSelected) return
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        // resetTabs must run before the highlight below, or it would turn this tab's colour and
        // icon back to the unselected ones.
        resetTabs()

        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.init()

        // A null field means the fragment was never added, so the first visit adds it; later
        // visits only show it, which keeps its view and state while it is hidden.
        if (mineFragment == null) {
            mineFragment = MineFragment()
            transaction.add(R.id.fragment, mineFragment!!)
        } else transaction.show(mineFragment!!)

        findViewById<TextView>(R.id.hcloa_ipoxpk).setTextColor(this@MainActivity.resources.getColor(R.color.base_main))
        findViewById<ImageView>(R.id.kplaas).setImageResource(R.mipmap.wzssbn)
        findViewById<LinearLayout>(R.id.lyxy).isSelected = true
        // The hide of the old tab and the add or show of the new one are applied together when
        // this single transaction commits.
        transaction.commit()
    }

    /**
     * Same flow as onMineTabClick, using the wardrobe fragment and its own tab views.
     */
    private fun onWardrobeTabClick(view: View?) {
        if (findViewById<LinearLayout>(R.id.hylyqzz).isSelected) return
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()

        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.init()

        if (wardrobeFragment == null) {
            wardrobeFragment = WardrobeFragment()
            transaction.add(R.id.fragment, wardrobeFragment!!)
        } else transaction.show(wardrobeFragment!!)

        findViewById<TextView>(R.id.mdfnvay_ptuyhyr).setTextColor(this@MainActivity.resources.getColor(R.color.base_main))
        findViewById<ImageView>(R.id.trnjkju_shobecg).setImageResource(R.mipmap.hgadn)
        findViewById<LinearLayout>(R.id.hylyqzz).isSelected = true
        transaction.commit()
    }

    private fun onHomeTabClick(view: View?) {
        if (findViewById<LinearLayout>(R.id.whczzas_ziigaye).isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        // Unlike the other tab handlers, switching to home also records an analytics event.
        MobclickAgent.onEvent(this@MainActivity, "qlzq")
        ImmersionBar.with(this@MainActivity).statusBarDarkFont(true).init()

        // initView has normally already created homeFragment, so this usually takes the show
        // branch.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
            transaction.add(R.id.fragment, homeFragment!!)
        } else {
            transaction.show(homeFragment!!)
        }

        findViewById<TextView>(R.id.jkzwtn).setTextColor(this@MainActivity.resources.getColor(R.color.base_main))
        findViewById<ImageView>(R.id.zfnsh).setImageResource(R.mipmap.tngjo)
        findViewById<LinearLayout>(R.id.whczzas_ziigaye).isSelected = true
        transaction.commit()
    }

    /**
     * Same flow as onMineTabClick, using the decision fragment and its own tab views.
     */
    private fun onDecisionTabClick(view: View?) {
        if (findViewById<LinearLayout>(R.id.slnnime).isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()

        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.init()

        if (decisionFragment == null) {
            decisionFragment = DecisionFragment()
            transaction.add(R.id.fragment, decisionFragment!!)
        } else transaction.show(decisionFragment!!)

        findViewById<TextView>(R.id.wyxc_bvvja).setTextColor(this@MainActivity.resources.getColor(R.color.base_main))
        findViewById<ImageView>(R.id.azqh_ozptu).setImageResource(R.mipmap.hqwao)
        findViewById<LinearLayout>(R.id.slnnime).isSelected = true
        transaction.commit()
    }



    override fun onBackPressed() {
        val tempTime = System.currentTimeMillis()

        // Example: a press at 10000 ms shows the toast and stores that time; a press at 11500 ms
        // gives 1500, which is not above 2000, so the activity finishes. A press at 12500 ms gives
        // 2500, so it shows the toast again and restarts the window. Because the field starts at
        // 0, the first press always shows the toast.
        if (tempTime - lastBackPressTime > 2000) {
            ToastUtils.show("再按一次退出程序")
            lastBackPressTime = tempTime
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The push payload is parsed before the splash is closed and before the weather fetch
        // starts.
        handleIntent(intent)
        finishSplash(intent)
    }







    @SuppressLint("MissingSuperCall")
    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用 super，不保存 fragments 状态
    }

    override fun onDestroy() {
        super<BaseActivity>.onDestroy()
        // A null token removes every pending callback and message posted to this handler.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Set from the "url" field of the push extras; an empty value is stored as null.
     */
    private var pushUrl: String? = null
    /**
     * Set from the "haotudata" field of the push extras, which takes priority over "url".
     */
    private var pushData: String? = null
    private var lastBackPressTime: Long = 0
    private val handler = Handler()

    // JPush 消息常量
    private val MSG_ID: String = "msg_id"
    private val ROM_TYPE: String = "rom_type"
    private val NOTIFICATION_TITLE: String = "n_title"
    private val NOTIFICATION_CONTENT_TITLE: String = "n_content"
    private val NOTIFICATION_EXTRAS: String = "n_extras"

    /**
     * Each field stays null until its tab is first opened; a non-null value means the fragment is
     * already in the container, which is what hideAllFragments relies on.
     */
    private var homeFragment: HomeFragment? = null
    private var wardrobeFragment: WardrobeFragment? = null
    private var mineFragment: MineFragment? = null
    private var decisionFragment: DecisionFragment? = null

    override fun onResume() {
        super.onResume()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }

    /**
     * The intent must not be null. The message comes from the data URI string when there is one,
     * otherwise from the "JMessageExtra" extra.
     */
    fun handleIntent(intent: Intent?) {
        var message: String? = null
        if (intent!!.data != null) {
            message = intent.dataString!!
        } else {
            if (intent.getExtras() != null) {
                message = intent.getExtras()!!.getString("JMessageExtra")
            }
        }

        // A missing or empty message leaves both push fields unchanged.
        if (message == null || message.isEmpty()) {
            return
        }

        try {
            val mes = JSONObject(message)
            mes.optString(MSG_ID)
            mes.optInt(ROM_TYPE)
            mes.optString(NOTIFICATION_TITLE)
            mes.optString(NOTIFICATION_CONTENT_TITLE)

            // optString returns an empty string rather than null for a missing key, so the isEmpty
            // check is what skips the second parse. The extras field holds a JSON string that is
            // parsed again, e.g. "{\"url\":\"x\"}" sets pushUrl to "x".
            val extras = mes.optString(NOTIFICATION_EXTRAS)
            val extrasJson: JSONObject? = if (extras != null && !extras.isEmpty()) JSONObject(extras) else null

            if (extrasJson != null && extrasJson.has("haotudata")) {
                pushData = extrasJson.getString("haotudata")
                // The values are written back onto the same Intent object, so code that reads this
                // intent later finds them under "haotudata" or "intent".
                intent.putExtra("haotudata", pushData)
            } else if (extrasJson != null && extrasJson.has("url")) {
                pushUrl = extrasJson.getString("url")
                if (TextUtils.isEmpty(pushUrl)) {
                    pushUrl = null
                }
                intent.putExtra("intent", pushUrl)
            }
        } catch (e: JSONException) {
            // Malformed JSON in the message or the extras clears pushUrl but leaves pushData as it
            // was.
            pushUrl = null
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A reused activity runs the same steps as onCreate, so every new intent parses its
        // payload again, closes the splash, and starts another weather fetch.
        handleIntent(intent)
        finishSplash(intent)
    }

    /** 展示首页Tab  */
    fun showHomeTab() {
        // Called once from initView; it adds the home fragment without a hide step or a selection
        // check, unlike the tab handlers.
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(true)
        bar.init()

        supportFragmentManager.beginTransaction().add(R.id.fragment, homeFragment!!).commit()
        findViewById<TextView>(R.id.jkzwtn).setTextColor(this.resources.getColor(R.color.base_main))
        findViewById<ImageView>(R.id.zfnsh).setImageResource(R.mipmap.tngjo)
        findViewById<LinearLayout>(R.id.whczzas_ziigaye).isSelected = true
    }

    /** 重置Tab  */
    fun resetTabs() {
        // Clears the selected flag on all four tabs and gives each one grey text and its
        // unselected icon.
        findViewById<LinearLayout>(R.id.whczzas_ziigaye).isSelected = false
        findViewById<TextView>(R.id.jkzwtn).setTextColor(this.resources.getColor(R.color.base_black2))
        findViewById<ImageView>(R.id.zfnsh).setImageResource(R.mipmap.tnadf)

        findViewById<LinearLayout>(R.id.hylyqzz).isSelected = false
        findViewById<TextView>(R.id.mdfnvay_ptuyhyr).setTextColor(this.resources.getColor(R.color.base_black2))
        findViewById<ImageView>(R.id.trnjkju_shobecg).setImageResource(R.mipmap.hbngj)

        findViewById<LinearLayout>(R.id.slnnime).isSelected = false
        findViewById<TextView>(R.id.wyxc_bvvja).setTextColor(this.resources.getColor(R.color.base_black2))
        findViewById<ImageView>(R.id.azqh_ozptu).setImageResource(R.mipmap.qadn)

        findViewById<LinearLayout>(R.id.lyxy).isSelected = false
        findViewById<TextView>(R.id.hcloa_ipoxpk).setTextColor(this.resources.getColor(R.color.base_black2))
        findViewById<ImageView>(R.id.kplaas).setImageResource(R.mipmap.wzssp)
    }

    fun getDefaultWeather() {
        val cities = CityManager.getCityList()
        // The first city marked as default is used; if there is none, nothing is requested.
        val city = cities.find { it.isDefault() }

        city?.let { city ->
            val header = linkedMapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")
            val body = linkedMapOf<String, Any>(
                "province" to (city.getProvince() ?: ""),
                "city" to (city.getCity() ?: ""),
                "area" to (city.getDistrict() ?: "")
            )
            // Each call starts a new coroutine on the IO dispatcher.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val response = ApiClient(1).create().getWeather(header, body)
                    // The weather is updated only when the code is 200 and the data is a
                    // WeatherResponse; any other response is ignored.
                    if (response.getCode() == 200 && response.getData() is WeatherResponse)  {
                        val weatherData = response.getData() as WeatherResponse

                        // The label uses the most specific non-empty part. For example, an empty
                        // district and a city "A" gives "A", and if both are empty the province is
                        // used.
                        val cityName = when {
                            !city.getDistrict().isNullOrEmpty() -> city.getDistrict() ?: ""
                            !city.getCity().isNullOrEmpty() -> city.getCity() ?: ""
                            else -> city.getProvince() ?: ""
                        }

                        // This runs on the IO thread, not the main thread.
                        WeatherIconUtils.updateWeather(weatherData, cityName)
                    }
                } catch (e: Exception) {}
            }
        }
    }

    fun hideAllFragments(transaction: FragmentTransaction) {
        // Only fragments that were already created are hidden. Hiding the one about to be shown is
        // harmless, because its show comes later in the same transaction.
        homeFragment?.let { transaction.hide(it) }
        wardrobeFragment?.let { transaction.hide(it) }
        decisionFragment?.let { transaction.hide(it) }
        mineFragment?.let { transaction.hide(it) }
    }

    fun finishSplash(intent: Intent) {
        // 关闭启动页并加载默认城市天气
        val splashActivity = CoreAppActivityUtil.getInstance()
            .getActivity(SplashActivity::class.java)
        // The splash activity is looked up through the activity utility and finished only if it is
        // still alive.
        if (splashActivity != null && !splashActivity.isFinishing) {
            splashActivity.finish()
        }
        // Runs on every onCreate and onNewIntent, so each new intent triggers a weather request.
        getDefaultWeather()
    }
}
