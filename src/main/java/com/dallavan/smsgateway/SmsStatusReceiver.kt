/*
 * Turns SmsSender's result broadcasts into server reports. The delivered action reports delivered.
 * The sent action reports sent on RESULT_OK, and otherwise failed with the result code. goAsync
 * keeps the broadcast open while a new thread makes the network call, and finish runs whether or
 * not the call throws.
 */
package com.dallavan.smsgateway

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.concurrent.thread

/** Reports SmsSender's sent and delivered broadcasts to the server. */
class SmsStatusReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val id = intent.getLongExtra(SmsSender.EXTRA_ID, -1)
        val error = resultCode.takeIf { intent.action == SmsSender.ACTION_SENT && it != Activity.RESULT_OK }
        val status = if (intent.action == SmsSender.ACTION_DELIVERED) "delivered" else if (error == null) "sent" else "failed"
        val pending = goAsync()
        thread {
            try {
                GatewayClient(Prefs(context)).report(id, status, error)
                MainActivity.log("Message $id $status ${error ?: ""}")
            } catch (e: Exception) {
                MainActivity.log("Reporting message $id failed: ${e.message}")
            } finally {
                pending.finish()
            }
        }
    }
}
