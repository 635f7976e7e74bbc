/*
 * Runs as a foreground service and stops when any SharedInstance event is posted on the default
 * EventBus. It subscribes in onCreate and unsubscribes in onDestroy, so events reach it only
 * between those calls. Each start on Android O or later creates the notification channel and
 * promotes the service with a fresh notification ID.
 */
package com.minozo.msnmgsg.timer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.service.boot.SharedInstance

class TimerService : Service() {
    private val eventBus = EventBus.getDefault()

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * On O and later this only leaves the foreground state and removes its notification. On older
     * releases it stops the service itself.
     */
    private fun stopService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        } else {
            stopSelf()
        }
    }


    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(message: SharedInstance) {
        stopService()
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val currentTimeMillis = System.currentTimeMillis()
            // The ID is the clock modulo 10000 plus one, so it is never the 0 that startForeground
            // refuses: 1700000012345 ms gives 2346.
            val notificationID = (currentTimeMillis % 10000).toInt() + 1
            val name = "timer_news"
            val id = "Notifa"
            // Creating a channel whose id already exists does not add a second one, so repeating
            // this on every start still leaves one channel.
            val channel = NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH)
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            val notification: Notification = NotificationCompat
                .Builder(application, id).build()
            startForeground(notificationID, notification)
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }
}
