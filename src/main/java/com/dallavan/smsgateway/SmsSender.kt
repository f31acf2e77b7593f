package com.dallavan.smsgateway

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.telephony.SmsManager

/**
 * Sends an SMS through the carrier.
 *
 * Two separate confirmation broadcasts carry the message id:
 *  - sent:      ACTION_SENT, fired when the send attempt has a result.
 *  - delivered: ACTION_DELIVERED, fired when a delivery report comes back.
 */
object SmsSender {

    const val ACTION_SENT = "com.dallavan.smsgateway.SMS_SENT"
    const val ACTION_DELIVERED = "com.dallavan.smsgateway.SMS_DELIVERED"
    const val EXTRA_ID = "msg_id"

    fun send(context: Context, id: Long, to: String, body: String, subscriptionId: Int = -1) {
        // Any negative id falls back to the default manager.
        val smsManager = if (subscriptionId >= 0) {
            SmsManager.getSmsManagerForSubscriptionId(subscriptionId)
        } else {
            SmsManager.getDefault()
        }

        val parts = smsManager.divideMessage(body)
        // Keeps the low 31 bits so the request code is non-negative, e.g. id 5 gives 5.
        val requestCode = (id and 0x7FFFFFFF).toInt()

        val sentIntent = PendingIntent.getBroadcast(
            context, requestCode,
            Intent(ACTION_SENT).setPackage(context.packageName).putExtra(EXTRA_ID, id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Setting bit 30 separates this request code from the sent one for ids below 2^30, e.g. 5
        // becomes 0x40000005.
        val deliveredIntent = PendingIntent.getBroadcast(
            context, requestCode or 0x4000_0000,
            Intent(ACTION_DELIVERED).setPackage(context.packageName).putExtra(EXTRA_ID, id),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        if (parts.size == 1) {
            smsManager.sendTextMessage(to, null, body, sentIntent, deliveredIntent)
        } else {
            val sentList = ArrayList<PendingIntent?>(parts.size)
            val deliveredList = ArrayList<PendingIntent?>(parts.size)
            // Only attach result intents to the final part so we don't get N callbacks.
            for (i in parts.indices) {
                // Earlier parts get null, so each broadcast fires once, reporting the final part
                // only.
                sentList.add(if (i == parts.size - 1) sentIntent else null)
                deliveredList.add(if (i == parts.size - 1) deliveredIntent else null)
            }
            smsManager.sendMultipartTextMessage(to, null, parts, sentList, deliveredList)
        }
    }
}
