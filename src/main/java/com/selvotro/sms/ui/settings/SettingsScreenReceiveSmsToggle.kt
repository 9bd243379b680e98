/*
 * Forwards the receive-SMS switch's checked value unchanged to SettingsViewModel.setReceiveSms.
 */
package com.selvotro.sms.ui.settings

internal class SettingsScreenReceiveSmsToggle(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        viewModel.setReceiveSms(checked)
    }
}
