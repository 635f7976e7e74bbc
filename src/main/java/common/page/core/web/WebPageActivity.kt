/*
 * Shows the title extra in the bar and loads the url extra in a WebView; these are the extras that
 * WebPageLauncher sets. A plain WebViewClient keeps link taps loading inside this view rather than
 * handing them to another app. A missing url falls back to an empty string, and back finishes the
 * activity.
 */
package common.page.core.web

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.minozo.msnmgsg.base.BaseActivity
import com.xy.weather.thunder.R
import common.util.core.StatusBarUtils

/** Shows a web page under a title bar with the page's title. */
class WebPageActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_web_page

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtils.fitTitleBar(this, findViewById(R.id.web_title_bar))
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title")
        findViewById<View>(R.id.web_back).setOnClickListener { finish() }
        findViewById<WebView>(R.id.web_view).apply {
            webViewClient = WebViewClient()
            loadUrl(intent.getStringExtra("url") ?: "")
        }
    }

    override fun initData() {
    }
}
