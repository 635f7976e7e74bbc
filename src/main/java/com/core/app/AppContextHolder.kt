/*
 * Keeps the running Application and its context in static fields, restarts Koin with the service
 * module plus one private SharedPreferences, and starts analytics only when privacy consent is
 * already recorded. Both fields are set first in onCreate. They are lateinit, so reading them
 * before that throws.
 */
package com.core.app

import android.app.Application
import android.content.Context
import app.di.modules.ServiceModule
import app.location.util.ChannelUtil
import app.location.util.PrefsUtil
import app.privacy.util.PrivacyHelper
import com.umeng.analytics.MobclickAgent
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class AppContextHolder : Application() {

    override fun onCreate() {
        super.onCreate()
        context = this
        holder = this
        // A new Application per test run starts Koin again, so an earlier start is stopped first.
        stopKoin()
        startKoin {
            androidContext(this@AppContextHolder)
            modules(module {
                ServiceModule(this)
                single { getSharedPreferences(PrefsUtil.NAME, Context.MODE_PRIVATE) }
            })
        }
        if (PrivacyHelper.isAgreed()) initApp()
    }

    /** Start-up that waits for the privacy agreement: analytics. */
    fun initApp() {
        MobclickAgent.init(this, ChannelUtil.getChannel(this))
    }

    companion object {
        /**
         * Renames the property's JVM getter to context(), because its default name getContext()
         * would clash with the function of that name below.
         */
        @get:JvmName("context")
        lateinit var context: Context
        private lateinit var holder: Application

        fun getContext(): Context = context

        fun getHolder(): Application = holder
    }
}
