package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenDeviceNameChange(
    private val editedDeviceName: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        // Stores each change exactly as typed, without trimming or length checks.
        setEditedDeviceName(editedDeviceName, it)
    }
}
