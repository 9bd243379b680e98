/*
 * Opens the device name dialog after seeding the draft from the stored name.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class SettingsScreenEditDeviceNameClick(
    private val state: State<SettingsState>,
    private val editedDeviceName: MutableState<String>,
    private val showDeviceNameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // This assignment runs before the dialog is shown, so the dialog opens on the stored name
        // rather than on an earlier draft.
        editedDeviceName.value = state.value.deviceName
        showDeviceNameDialog.value = true
    }
}
