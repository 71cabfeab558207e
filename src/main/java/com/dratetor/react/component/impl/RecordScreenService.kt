/*
 * Foreground service that starts a screen recording. Each start command posts a low-importance
 * notification, then passes the intent's resultCode and data extras to
 * RecordScreenTool.instance.setUpThenStart. It refuses binding, and onDestroy removes the
 * foreground notification.
 */
package com.dratetor.react.component.impl

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.IBinder

class RecordScreenService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart by the system after the process died carries no intent and so no grant to
        // record with: the service stops instead.
        if (intent == null) {
            stopSelf()
            return START_NOT_STICKY
        }
        // The service goes to the foreground before the handoff. Each start reuses id 199, so the
        // notification is replaced rather than added.
        createNotification()
        // A missing resultCode reads as -1 and a missing data extra as null. Both are passed on
        // without a check.
        val resultCode = intent.getIntExtra("resultCode", -1)
        val data = intent.getParcelableExtra<Intent>("data")
        RecordScreenTool.instance.setUpThenStart(resultCode, data)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        stopForeground(true)
    }

    private fun createNotification() {
        val id = "${packageName}_screenRecorder"
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id and name are both the package name plus _screenRecorder, so repeated
        // starts register the same channel.
        val channel = NotificationChannel(id, id, NotificationManager.IMPORTANCE_LOW)
        notificationManager.createNotificationChannel(channel)
        channel.enableLights(false)
        channel.enableVibration(false)
        val icon = getIcon()
        val notification = Notification.Builder(applicationContext, id)
            .setSmallIcon(icon)
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, icon))
            .setWhen(System.currentTimeMillis())
            .setContentText("录屏中……")
            .build()
        startForeground(199, notification)
    }

    private fun getIcon(): Int {
        // Looks for a drawable named notify_icon, then the bjm_icon_name meta-data value as a
        // drawable, then as a mipmap. Absent meta-data becomes an empty name, and no match leaves
        // 0.
        var id = resources.getIdentifier("notify_icon", "drawable", packageName)
        if (id <= 0) {
            try {
                val appInfo = packageManager.getApplicationInfo(
                    packageName, PackageManager.GET_META_DATA
                )
                val iconName = appInfo.metaData?.getString("bjm_icon_name") ?: ""
                id = resources.getIdentifier(iconName, "drawable", packageName)
                if (id <= 0) {
                    id = resources.getIdentifier(iconName, "mipmap", packageName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return id
    }
}
