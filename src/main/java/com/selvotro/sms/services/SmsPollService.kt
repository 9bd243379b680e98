/*
 * Runs a background poll that asks the server for pending SMS and hands each recipient to
 * SmsSendWorker as its own job. start schedules the poll on one single-thread executor that the
 * object shares. stop cancels the poll, and isRunning checks the same task state that start
 * checks. Each poll first reads the device id, API key and gateway flag from shared preferences.
 * It skips that cycle if either string is empty or the flag is off.
 */
package com.selvotro.sms.services

import android.content.Context
import android.util.Log
import com.selvotro.sms.ApiManager
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.workers.SmsSendWorker
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object SmsPollService {
    private const val TAG = "SmsPollService"
    private const val POLL_INTERVAL_SECONDS = 5L

    /**
     * With one thread, polls never overlap, and because nothing shuts it down, start can schedule
     * again after stop.
     */
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private var pollTask: ScheduledFuture<*>? = null

    @JvmStatic
    fun start(context: Context) {
        // A cancelled task counts as stopped, so start replaces it instead of returning.
        if (pollTask != null && !pollTask!!.isCancelled) {
            Log.d(TAG, "Polling already running")
            return
        }

        Log.d(TAG, "Starting SMS polling every ${POLL_INTERVAL_SECONDS}s")

        // The first poll runs after 1 s, then each later poll starts 5 s after the previous one
        // ends, so a slow network call delays polls instead of stacking them.
        pollTask = executor.scheduleWithFixedDelay(
                { pollForPendingSms(context) },
                1,
                POLL_INTERVAL_SECONDS,
                TimeUnit.SECONDS
        )
    }

    @JvmStatic
    fun stop() {
        // Passing false lets a poll already in progress finish enqueuing its jobs.
        pollTask?.cancel(false)
        pollTask = null
        Log.d(TAG, "SMS polling stopped")
    }

    @JvmStatic
    fun isRunning(): Boolean {
        return pollTask != null && !pollTask!!.isCancelled
    }

    // Fetches pending messages from the server and enqueues one send job per recipient
    private fun pollForPendingSms(context: Context) {
        try {
            val deviceId = SharedPreferenceHelper.getSharedPreferenceString(context, "DEVICE_ID", "") ?: ""
            val apiKey = SharedPreferenceHelper.getSharedPreferenceString(context, "API_KEY", "") ?: ""

            if (deviceId.isEmpty() || apiKey.isEmpty()) {
                return
            }

            val gatewayEnabled = SharedPreferenceHelper.getSharedPreferenceBoolean(context, "GATEWAY_ENABLED", false)
            if (!gatewayEnabled) {
                return
            }

            val apiService = ApiManager.getApiService()
            val call = apiService.getPendingSms(deviceId, apiKey)
            // This blocking call runs on the executor thread, not the caller's.
            val response = call.execute()

            if (!response.isSuccessful) {
                Log.e(TAG, "Poll failed with status: ${response.code()}")
                return
            }

            val pendingResponse = response.body() ?: return
            val messages = pendingResponse.data?.messages ?: return

            if (messages.isEmpty()) {
                return
            }

            Log.d(TAG, "Received ${messages.size} pending SMS to send")

            for (smsPayload in messages) {
                val recipients = smsPayload.recipients

                if (recipients == null || recipients.isEmpty()) {
                    Log.e(TAG, "No recipients found in SMS payload")
                    continue
                }

                for (recipient in recipients) {
                    // A null message is sent as an empty string. The ids are passed through
                    // unchanged, so every recipient in a batch shares them.
                    SmsSendWorker.enqueue(
                            context,
                            recipient,
                            smsPayload.message ?: "",
                            smsPayload.smsId,
                            smsPayload.smsBatchId,
                            smsPayload.simSubscriptionId
                    )
                }

                Log.d(TAG, "Enqueued ${recipients.size} SMS - Batch: ${smsPayload.smsBatchId}")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error polling for pending SMS: ${e.message}")
        }
    }
}
