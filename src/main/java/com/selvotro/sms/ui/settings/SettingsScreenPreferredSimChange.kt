/*
 * Forwards the chosen SIM value unchanged to setPreferredSim and does no range check of its own.
 */
package com.selvotro.sms.ui.settings

internal class SettingsScreenPreferredSimChange(
    private val viewModel: SettingsViewModel,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.setPreferredSim(value)
    }
}
