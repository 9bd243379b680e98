/*
 * Shows the disconnect confirmation dialog by setting its visibility flag and disconnects nothing
 * itself.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SettingsScreenShowDisconnectClick(
    private val showDisconnectDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDisconnectDialog.value = true
    }
}
