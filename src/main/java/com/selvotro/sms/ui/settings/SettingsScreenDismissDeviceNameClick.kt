/*
 * Closes the device name dialog by clearing its visibility flag and leaves the edited draft
 * untouched.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenDismissDeviceNameClick(
    private val showDeviceNameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeviceNameDialog.value = false
    }
}
