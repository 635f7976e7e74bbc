/*
 * Base for screens that applies the shared theme, inflates the subclass layout, locks portrait
 * orientation and registers itself with a shared activity list, which onDestroy undoes. After
 * that, onCreate configures the system bars and then calls setupComponents. setupComponents runs
 * initView and then initData. Subclasses only supply the layout id and these two hooks.
 */
package com.minozo.msnmgsg.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.CallSuper
import androidx.appcompat.app.AppCompatActivity
import app.common.util.ThemeUtil
import com.androidx.utilcode.CoreAppActivityUtil
import com.gyf.immersionbar.ImmersionBar
import com.xy.weather.thunder.R

abstract class BaseActivity : AppCompatActivity() {

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate creates the window, or the window is built
        // without it.
        setTheme(ThemeUtil.theme)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Any exception from forcing portrait is swallowed so creation still reaches the init
        // hooks.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        CoreAppActivityUtil.getInstance().addActivity(this)

        setupImmersionBar()
        setupComponents(savedInstanceState)

    }



    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        CoreAppActivityUtil.getInstance().removeActivity(this)
    }




    @CallSuper
    open fun setupImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.ui_colorWhite)
            .init()
    }




    /**
     * Overrides must call super, or initView and initData never run.
     */
    @CallSuper
    open fun setupComponents(savedInstanceState: Bundle?){
        initView(savedInstanceState)
        initData()

    }

    abstract fun initView(savedInstanceState: Bundle?)
    abstract fun getLayoutId(): Int
    abstract fun initData()
}
