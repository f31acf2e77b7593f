/*
 * Runs the gateway as a foreground service. onCreate posts the required notification, then
 * schedules poll on one background thread: at once, and then three seconds after each run ends.
 * Each poll fetches the waiting messages and hands each one to SmsSender with the stored SIM
 * choice. Their results arrive later through SmsStatusReceiver.
 */
package com.dallavan.smsgateway

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/** Foreground service that, while it runs, fetches the waiting messages from the server and sends them. */
class GatewayService : Service() {
    private val poller = Executors.newSingleThreadScheduledExecutor()

    override fun onBind(intent: Intent?) = null

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel("gateway", "Gateway", NotificationManager.IMPORTANCE_LOW)
            )
        }
        startForeground(
            1,
            NotificationCompat.Builder(this, "gateway").setSmallIcon(R.drawable.ic_stat_sms)
                .setContentTitle("SMS gateway is running").build()
        )
        poller.scheduleWithFixedDelay(::poll, 0, 3, TimeUnit.SECONDS)
    }

    private fun poll() {
        val prefs = Prefs(this)
        try {
            for (message in GatewayClient(prefs).fetch()) {
                MainActivity.log("Sending message ${message.id} to ${message.to}")
                SmsSender.send(this, message.id, message.to, message.body, prefs.subscriptionId)
            }
        } catch (e: Exception) {
            MainActivity.log("Fetching messages failed: ${e.message}")
        }
    }

    override fun onDestroy() {
        // shutdownNow interrupts a poll in progress and drops the schedule, so no fetch starts
        // after the service is gone.
        poller.shutdownNow()
        super.onDestroy()
    }
}
