/*
 * Handles the SMS-received broadcast: after the setting and credential checks it joins the message
 * parts into one ReceivedSmsDTO, posts it on a background thread, and logs the outcome to
 * DeviceLog. goAsync keeps the broadcast open until that thread finishes.
 */
package com.selvotro.sms.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Telephony
import com.selvotro.sms.ApiManager
import com.selvotro.sms.dtos.ReceivedSmsDTO
import com.selvotro.sms.helpers.DeviceLog
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.SimLookup
import kotlin.concurrent.thread

/** Forwards each incoming SMS to the server while Receive SMS is on and the phone is set up. */
class SmsReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Telephony.Sms.Intents.SMS_RECEIVED_ACTION) return
        if (!SharedPreferenceHelper.getSharedPreferenceBoolean(context, "RECEIVE_SMS_ENABLED", false)) return
        val deviceId = SharedPreferenceHelper.getSharedPreferenceString(context, "DEVICE_ID", "") ?: ""
        val apiKey = SharedPreferenceHelper.getSharedPreferenceString(context, "API_KEY", "") ?: ""
        // Without both credentials the message is dropped without a log entry.
        if (deviceId.isEmpty() || apiKey.isEmpty()) return

        // The parts of one long message arrive together in one intent.
        val parts = Telephony.Sms.Intents.getMessagesFromIntent(intent)?.filterNotNull().orEmpty()
        if (parts.isEmpty()) return
        // The sender and time come from the first part, and the body concatenates all parts in
        // order.
        val sms = ReceivedSmsDTO(
            sender = parts[0].originatingAddress ?: "",
            message = parts.joinToString("") { it.messageBody ?: "" },
            receivedAtInMillis = parts[0].timestampMillis,
            simUsed = SimLookup.fromReceivedIntent(context, intent),
        )

        // The network call cannot run on the main thread, so the pending result is finished only
        // after the call and the log write.
        val pending = goAsync()
        thread {
            val forwarded = runCatching { ApiManager.getApiService().receiveSms(deviceId, apiKey, sms).execute().isSuccessful }
            // A network exception or a non-success response both log as, for example, from 12345 ·
            // not forwarded.
            DeviceLog.add(context, "SMS_RECEIVED", null, "from ${sms.sender}" + if (forwarded.getOrDefault(false)) "" else " · not forwarded")
            pending.finish()
        }
    }
}
