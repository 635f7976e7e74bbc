/*
 * Builds the settings screen: rows open web pages, agreements, the about and feedback screens,
 * flip a stored switch, run an update check, and start two exit flows. Most row taps run their
 * action inside ActivityActions.perform, and taps go through ViewClickHelper or
 * ActivityActions.onClick. The update check runs in a Main-dispatcher coroutine held in updateJob,
 * which onDestroy cancels. Account cancellation takes two dialogs in a row, and revoking the
 * agreement takes one. Both end by posting the shared exitRunnable on handler, which calls exitApp
 * to reset stored state and pop every activity.
 */
package com.app.ui.feedback

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi

import com.androidx.utilcode.CoreAppActivityUtil
import com.data.bean.VersionInfo
import com.data.bean.VersionQuery
import com.minozo.msnmgsg.base.BaseActivity
import com.umeng.analytics.MobclickAgent
import com.xy.weather.thunder.R

import com.google.gson.Gson

import common.app.core.ActivityActions
import app.privacy.util.PrivacyHelper
import common.dialog.core.CancelDialog
import common.dialog.core.RevokeDialog
import common.dialog.core.UpdateDialog
import com.vmndmaw.akdjakw.ApiClient
import common.page.core.web.WebPageLauncher
import common.prefs.core.SwitchSettings
import common.util.core.AppUtils
import app.location.util.ChannelUtil
import app.location.util.ViewClickHelper
import common.util.core.setOnThrottledClick
import common.util.core.InitUtils
import app.location.util.PrefsUtil
import common.util.core.StatusBarUtils
import app.location.util.ToastUtils
import common.util.core.VersionUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.jetbrains.anko.startActivity

/**
 * @Description: 设置页
 */
class SettingsActivity : BaseActivity() {

    /**
     * Holds the dialog built by the last check that found a newer version; each such check
     * replaces it with a new instance.
     */
    private var updateDialog: UpdateDialog? = null
    /**
     * Reassigned on every checkUpdate call, so onDestroy cancels only the job held at that moment.
     */
    private var updateJob: Job? = null
    /**
     * Second-step dialog, built with mode 1 by cancelAccount and reused afterwards.
     */
    private var accountCancelDialog: CancelDialog? = null
    /**
     * First-step dialog, built with mode 0; confirming it calls cancelAccount, which shows
     * accountCancelDialog.
     */
    private var agreementCancelDialog: CancelDialog? = null
    /**
     * Created on the first revoke tap and reused; its confirm listener is set again on every tap.
     */
    private var revokeDialog: RevokeDialog? = null

    /**
     * Bound to the main looper, so exitRunnable and its popAllActivity call run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted 3 s after either exit confirmation. It stays posted when this page is left inside
     * that window, so the exit still happens.
     */
    private val exitRunnable = Runnable {
        exitApp()
    }

    /**
     * Sends a VersionQuery with the fixed source and config key plus the current channel. It then
     * turns the config's JSON value into a VersionInfo and shows either an update dialog or a
     * toast.
     */
    fun checkUpdate() {
        val query = VersionQuery().apply {
            appSource = "ldtq"
            channelName = ChannelUtil.getChannel(this@SettingsActivity)
            configKey = "version_message_info"
        }

        // The scope is created here and tied to no lifecycle, so updateJob is the only handle that
        // can stop it.
        updateJob = CoroutineScope(Dispatchers.Main).launch {
            try {
                val response = ApiClient(1).create().getConfig(query)
                // Every path that finds no usable update shows the same "latest version" toast: a
                // non-200 code, null data, an empty configValue or status other than 1. A failed
                // request or an unreadable config says the check failed. The one silent path is a
                // parsed VersionInfo that is null or has no versionId.
                if (response.code == 200 && response.data != null) {
                    val configValue = response.data.configValue
                    if (!configValue.isNullOrEmpty()) {
                        val data = response.data
                        // The JSON is parsed before status is checked, so malformed configValue
                        // throws into the catch below and shows the failure toast even when status
                        // is not 1.
                        val versionInfo = Gson().fromJson(data.configValue, VersionInfo::class.java)
                        if (data.status == 1) {
                            if (versionInfo == null || versionInfo.versionId == null) {
                                return@launch
                            }
                            // Compares the running version name with the server's versionId; true
                            // leads to the dialog, false to the latest-version toast.
                            val isNewVersion = VersionUtils.needUpdate(
                                AppUtils.getVersionName(),
                                versionInfo.versionId!!
                            )
                            if (isNewVersion) {
                                // The remaining fields are force-unwrapped, so a null versionBody,
                                // downloadUrl or mustUpdate throws a NullPointerException, which
                                // the catch shows as the failure toast.
                                updateDialog = UpdateDialog(
                                    this@SettingsActivity,
                                    versionInfo.versionId!!,
                                    versionInfo.versionBody!!,
                                    versionInfo.downloadUrl!!,
                                    versionInfo.mustUpdate!!
                                )
                                updateDialog!!.show()
                            } else {
                                ToastUtils.show("您已是最新版本")
                            }
                        } else {
                            ToastUtils.show("您已是最新版本")
                        }
                        return@launch
                    }
                }
                ToastUtils.show("您已是最新版本")
            } catch (e: Exception) {
                ToastUtils.show("检查更新失败，请稍后重试")
            }
        }
    }

    // Clears the stored local state and closes all activities
    private fun exitApp() {
        // Both confirm flows post exitRunnable, and each confirm tap posts it again. Removing
        // every pending callback here means the first run of exitApp is the only one.
        handler.removeCallbacksAndMessages(null)
        // Overwrites these stored values and clears the agreed flag before closing the screens, so
        // the next launch reads the reset values.
        PrefsUtil.putLong("permission", 0L)
        PrefsUtil.putString("city_manager", "")
        PrivacyHelper.setAgreed(false)
        // Pops every activity on the util's stack, not just this one.
        CoreAppActivityUtil.getInstance().popAllActivity()
    }

    // Layout resource id
    override fun getLayoutId() = R.layout.activity_settings

    /**
     * The annotation limits initData to API 23 and above for callers; the body only wires the back
     * icon.
     */
    @RequiresApi(23)
    override fun initData() {
        // The back icon finishes this screen. A pending exitRunnable stays posted and still fires.
        findViewById<ImageView>(R.id.cntqt_oixy).setOnClickListener {
            onBackClick(it)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Runs before the status bar is fitted and the views are filled.
        InitUtils.init()
        StatusBarUtils.fitTitleBar(
            this,
            findViewById<RelativeLayout>(R.id.tkfnoe)
        )

        // Shows the version name with a "V " prefix, for example "V 1.2.0" for version name 1.2.0.
        findViewById<TextView>(R.id.jrojh).text =
            "V " + AppUtils.getVersionName()
        findViewById<LinearLayout>(R.id.mwlhzix_zuvi).visibility = View.GONE
        // Assigned rather than OR-ed, so the text's paint flags become exactly
        // UNDERLINE_TEXT_FLAG.
        findViewById<TextView>(R.id.sjzr_hmzpfyr).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        // Opens the public record-query site in the in-app web page with the given title.
        ViewClickHelper.setClickListener(findViewById<LinearLayout>(R.id.nfvdr), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                WebPageLauncher.openUrl(
                    this@SettingsActivity,
                    "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "备案"
                )
            }
        })

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.zfbrrcp_nxfsag), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "gywm")
                ActivityActions.perform(this@SettingsActivity) {
                    this@SettingsActivity.startActivity<AboutActivity>()
                }
            }
        })

        // The button's selected state mirrors the stored switch at start-up.
        findViewById<ImageButton>(R.id.iwmg).isSelected =
            SwitchSettings.getInstance().isEnabled()

        // Each tap flips the selected state and writes the new value straight back, so the view
        // and SwitchSettings stay in step.
        ActivityActions.onClick(findViewById<ImageButton>(R.id.iwmg)) {
            ActivityActions.perform(this@SettingsActivity) {
                findViewById<ImageButton>(R.id.iwmg).apply {
                    isSelected = !isSelected
                    SwitchSettings.getInstance().setEnabled(isSelected)
                }
            }
        }

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.hsjxldj), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "ysxy")
                ActivityActions.perform(this@SettingsActivity) {
                    WebPageLauncher.openAgreement(this@SettingsActivity, "privacy_agreement", "隐私协议")
                }
            }
        })

        // Uses the throttled variant with 1L as its interval, unlike the plain listeners on the
        // other agreement rows.
        ViewClickHelper.setOnThrottledClick(findViewById<RelativeLayout>(R.id.xwkjqt_uwmb), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "yhxy")
                ActivityActions.perform(this@SettingsActivity) {
                    WebPageLauncher.openAgreement(this@SettingsActivity, "user_agreement", "用户协议")
                }
            }
        }, 1L)

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.vtlg), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityActions.perform(this@SettingsActivity) {
                    WebPageLauncher.openAgreement(this@SettingsActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.fwrt_bvewmr), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityActions.perform(this@SettingsActivity) {
                    WebPageLauncher.openAgreement(this@SettingsActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })

        ViewClickHelper.setOnThrottledClick(findViewById<RelativeLayout>(R.id.olkpzj_javbxpt), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "yjfk")
                ActivityActions.perform(this@SettingsActivity) {
                    this@SettingsActivity.startActivity<FeedbackActivity>()
                }
            }
        }, 1L)

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.sfeln), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                MobclickAgent.onEvent(this@SettingsActivity, "jcgx")
                ActivityActions.perform(this@SettingsActivity) {
                    checkUpdate()
                }
            }
        })

        // Starts the two-step account cancellation; nothing exits until the second dialog is
        // confirmed.
        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.mkrm_awloi), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityActions.perform(this@SettingsActivity) {
                    if (agreementCancelDialog == null) {
                        agreementCancelDialog = CancelDialog(this@SettingsActivity, 0)
                    }
                    agreementCancelDialog!!.setOnConfirmListener(object : CancelDialog.OnConfirmListener {
                        override fun onConfirm() {
                            cancelAccount()
                        }
                    })
                    agreementCancelDialog!!.show()
                }
            }
        })

        ViewClickHelper.setClickListener(findViewById<RelativeLayout>(R.id.akooyio), object : ViewClickHelper.ClickListener {
            override fun onClick() {
                ActivityActions.perform(this@SettingsActivity) {
                    if (revokeDialog == null) {
                        revokeDialog = RevokeDialog(this@SettingsActivity)
                    }
                    revokeDialog!!.setOnConfirmListener(object : RevokeDialog.OnConfirmListener {
                        override fun onConfirm() {
                            // Tells the user about the 3-second delay; the runnable below keeps
                            // that promise even if this screen is closed first.
                            Toast.makeText(
                                this@SettingsActivity,
                                "已撤销协议，3s后将自动退出应用",
                                Toast.LENGTH_SHORT
                            ).show()
                            // Posts the shared runnable rather than a new lambda, so
                            // removeCallbacksAndMessages in exitApp drops any other pending copy.
                            handler.postDelayed(exitRunnable, 3000L)
                        }
                    })
                    revokeDialog!!.show()
                }
            }
        })
    }

    private fun onBackClick(view: View) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending exit is kept: the user was told the app exits. Cancelling updateJob stops a
        // late response from building a dialog on a destroyed activity.
        updateJob?.cancel()
    }

    /**
     * Second step of account cancellation, reached only from the first dialog's confirm. It reuses
     * one dialog and sets its listener again on each call.
     */
    fun cancelAccount() {
        if (accountCancelDialog == null) {
            accountCancelDialog = CancelDialog(this, 1)
        }
        accountCancelDialog!!.setOnConfirmListener(object : CancelDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(
                    this@SettingsActivity,
                    "已注销，3s后将自动退出应用",
                    Toast.LENGTH_SHORT
                ).show()
                // Same delayed exit as the revoke flow; if both flows were confirmed, exitApp
                // still runs once.
                handler.postDelayed(exitRunnable, 3000L)
            }
        })
        accountCancelDialog!!.show()
    }
}
