/*
 * Suspending wrapper that loads the device log using the given context.
 */
package com.selvotro.sms.ui.messages

import android.content.Context
import com.selvotro.sms.helpers.DeviceLog

internal suspend fun loadDeviceLog(context: Context) {
    DeviceLog.load(context)
}
