/*
 * Copies each typed device name into the shared editedDeviceName draft holder, replacing the
 * previous value.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenDeviceNameChange(
    private val editedDeviceName: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(name: String) {
        editedDeviceName.value = name
    }
}
