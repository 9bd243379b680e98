/*
 * Runs one queued SMS send as a WorkManager job and records the outcome in the device log. enqueue
 * packs the recipient, text, id and optional SIM into the job's input data and tags the job with
 * its batch id. doWork unpacks that data and picks a subscription: the requested one if active,
 * else the app-preferred one if active, else the system default. It then sends through SmsManager
 * and logs SMS_SENT, or logs SMS_FAILED if the send throws.
 */
package com.selvotro.sms.workers

import android.content.Context
import android.telephony.SmsManager
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.selvotro.sms.helpers.DeviceLog
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.SimLookup
import com.selvotro.sms.helpers.SimReport

/** Sends one SMS to one recipient and writes SMS_SENT or SMS_FAILED to the device log. */
class SmsSendWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val context = applicationContext
        // Without a recipient the job fails at once and writes nothing to the log.
        val recipient = inputData.getString(KEY_RECIPIENT) ?: return Result.failure()
        val message = inputData.getString(KEY_MESSAGE) ?: ""
        val smsId = inputData.getString(KEY_SMS_ID)

        // The requested SIM if active, else the app-preferred one if active, else the default.
        val activeIds = SimLookup.activeSubscriptions(context).map { it.subscriptionId }
        // The SIM id is read from the raw map because Data's int getter needs a default; absent or
        // null gives null here.
        val requestedId = inputData.keyValueMap[KEY_SIM_SUBSCRIPTION_ID] as Int?
        val requestedValid = requestedId in activeIds
        val preferredId = SharedPreferenceHelper.getSharedPreferenceInt(context, "PREFERRED_SIM", -1)
        // Consulted only when the request is unusable. Example: requested 9 is inactive, preferred
        // is -1, active = [1], so the default SMS subscription is used.
        val preferredValid = !requestedValid && preferredId in activeIds
        val subscriptionId = when {
            requestedValid -> requestedId
            preferredValid -> preferredId
            else -> SimLookup.defaultSmsSubscriptionId()
        }
        // Records the SIM actually used and how it was chosen; the JSON form is appended to the
        // log detail.
        val report = SimReport(SimLookup.describe(context, subscriptionId), SimReport.selectionFor(requestedId, requestedValid, preferredValid))
        val detail = "to $recipient · ${report.toJson()}"

        return try {
            @Suppress("DEPRECATION")
            val smsManager = if (subscriptionId != null) SmsManager.getSmsManagerForSubscriptionId(subscriptionId) else SmsManager.getDefault()
            val parts = smsManager.divideMessage(message)
            // A text longer than one SMS is split by divideMessage and sent as multipart.
            if (parts.size > 1) {
                smsManager.sendMultipartTextMessage(recipient, null, parts, null, null)
            } else {
                smsManager.sendTextMessage(recipient, null, message, null, null)
            }
            // With no sent or delivery intents, SMS_SENT means only that SmsManager accepted the
            // call without throwing.
            DeviceLog.add(context, "SMS_SENT", smsId, detail)
            Result.success()
        } catch (error: Exception) {
            // The exception message is added after the recipient and SIM report.
            DeviceLog.add(context, "SMS_FAILED", smsId, "$detail · ${error.message}")
            Result.failure()
        }
    }

    companion object {
        private const val KEY_RECIPIENT = "recipient"
        private const val KEY_MESSAGE = "message"
        private const val KEY_SMS_ID = "smsId"
        private const val KEY_SIM_SUBSCRIPTION_ID = "simSubscriptionId"

        /** Queues one send; jobs of one batch share the batch id as their tag. */
        fun enqueue(context: Context, recipient: String, message: String, smsId: String?, smsBatchId: String?, simSubscriptionId: Int?) {
            val data = workDataOf(KEY_RECIPIENT to recipient, KEY_MESSAGE to message, KEY_SMS_ID to smsId, KEY_SIM_SUBSCRIPTION_ID to simSubscriptionId)
            // Jobs without a batch id get no tag.
            val request = OneTimeWorkRequestBuilder<SmsSendWorker>().setInputData(data).apply { smsBatchId?.let { addTag(it) } }.build()
            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
