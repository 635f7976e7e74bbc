/*
 * Static page: a title bar fitted below the status bar, a back button that finishes, and the
 * version name prefixed with "V ".
 */
package com.app.ui.feedback

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import common.util.core.AppUtils
import common.util.core.StatusBarUtils

/** App name and version. */
class AboutActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_about

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.fitTitleBar(this, findViewById(R.id.about_title_bar))
        findViewById<View>(R.id.about_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.about_version).text = "V " + AppUtils.getVersionName()
    }

    /**
     * Nothing to load; everything is set in initView.
     */
    override fun initData() {
    }
}
