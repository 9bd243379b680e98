/*
 * Saves the draft device name through the view model, then hides the dialog.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenSaveDeviceNameClick(
    private val viewModel: SettingsViewModel,
    private val editedDeviceName: MutableState<String>,
    private val showDeviceNameDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The draft is read before the dialog closes, and the dialog is hidden as soon as this
        // call returns.
        viewModel.saveDeviceName(editedDeviceName.value)
        showDeviceNameDialog.value = false
    }
}
