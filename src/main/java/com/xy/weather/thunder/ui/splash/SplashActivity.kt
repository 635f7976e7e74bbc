/*
 * Splash screen that gates startup on privacy consent, then plays an animation and opens
 * MainActivity after a delay. initView stores agreement links, then either starts the splash at
 * once or waits for the privacy dialog's answer. startSplash posts navigateTask, which calls
 * openMain. onDestroy removes that task so navigation cannot fire afterwards.
 */
package com.xy.weather.thunder.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import app.location.util.ChannelUtil
import app.location.util.PrefsUtil
import com.vmndmaw.akdjakw.ApiClient
import app.privacy.util.PrivacyHelper
import app.ui.widget.dialog.privacy.agreement.PrivacyDialog
import com.airbnb.lottie.LottieAnimationView
import com.core.app.AppContextHolder
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import com.weather.ui.MainActivity
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity() {

    private val handler = Handler()
    /**
     * Index handed to MainActivity. It is set in startSplash before the delayed task is posted,
     * and is read only when that task runs.
     */
    private var targetIndex: Int = 0

    private val navigateTask = Runnable { openMain(targetIndex) }

    override fun getLayoutId(): Int = R.layout.activity_splash

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back presses are consumed so the splash cannot be left during the delay. The event must
        // be non-null or this line throws.
        if (event!!.getKeyCode() == KeyEvent.KEYCODE_BACK) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before the consent check, so agreement links are stored even while the privacy
        // dialog is showing.
        loadAgreementUrls()
        if (PrivacyHelper.isAgreed()) {
            startSplash()
        } else {
            PrivacyDialog.show(this, object : PrivacyDialog.Callback {
                override fun onAgree() {
                    PrivacyHelper.setAgreed(true)
                    (AppContextHolder.getHolder() as AppContextHolder).initApp()
                    startSplash()
                }

                override fun onRefuse() {
                    // Refusing closes the splash without initialising the app or navigating.
                    finish()
                }
            })
        }
    }

    /**
     * The baidu channel uses fixed agreement URLs; other channels load them from the server.
     */
    fun loadAgreementUrls() {
        val channel = ChannelUtil.getChannel(this)
        if (channel == "baidu") {
             PrefsUtil.put(
                 "privacy_agreement",
                 "https://h5.vendor.example/protocol-config/ldtq/5f438a94d9ae42718f3fc9acca0d8832.html"
             )
             PrefsUtil.put(
                 "user_agreement",
                 "https://h5.vendor.example/protocol-config/ldtq/ef2de3b515de4e8eaa885aa65965b3ad.html"
             )
             PrefsUtil.put(
                 "sdk_list_agreement",
                 "https://h5.vendor.example/protocol-config/ldtq/422d7ea39afe448898c771c2d5652ef5.html"
             )
             PrefsUtil.put(
                 "detailed_list_agreement",
                 "https://h5.vendor.example/protocol-config/ldtq/30e43258fc7541edb9b37721a28d9364.html"
             )
            return
        }
        // The request runs on an IO scope that is not tied to this activity, so it can finish
        // after navigation. Any exception is swallowed, and previously stored links stay in place.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).create().getAgreementList()
                if (response.code == 200 && response.data != null) {
                    // Protocol types 1, 2, 7 and 8 map to the four preference keys. Other types
                    // and null items are skipped, and a repeated type overwrites the earlier link.
                    for (item in response.data) {
                        if (item?.protocolType == 1) {
                           PrefsUtil.put("privacy_agreement", item.protocolUrl)
                        }
                        if (item?.protocolType == 2) {
                           PrefsUtil.put("user_agreement", item.protocolUrl)
                        }
                         if (item?.protocolType == 7) {
                           PrefsUtil.put("sdk_list_agreement", item.protocolUrl)
                        }
                         if (item?.protocolType == 8) {
                          PrefsUtil.put("detailed_list_agreement", item.protocolUrl)
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    override fun initData() {
    }

    fun openMain(index: Int) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("tag", "splash")
        intent.putExtra("index", index)
        intent.putExtra("fromTag", 1)
        // Clears activities above an existing MainActivity. The finish call then removes the
        // splash from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        // Stops a pending openMain if the activity is destroyed within the 4000 ms delay.
        handler.removeCallbacks(navigateTask)
    }

    fun loadAccount() {
        KeyInfro.getAcccount("ldtq", false, "vendor", object : AccountCallBack() {
            override fun zijieInfro(ak: String?, sk: String?) {
                // The returned ak and sk are written to preferences under the same names.
                PrefsUtil.put("ak", ak)
                PrefsUtil.put("sk", sk)
            }
        })
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startSplash() {
        loadAccount()
        findViewById<LottieAnimationView>(R.id.scrkcny).setVisibility(View.VISIBLE)
        findViewById<LottieAnimationView>(R.id.scrkcny).playAnimation()
        // Falls back to index 0 when the launching intent has no index extra.
        targetIndex = getIntent().getIntExtra("index", 0)
        handler.postDelayed(navigateTask, 4000)

    }

}
