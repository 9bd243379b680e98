/*
 * Reports one SIM's subscription id to onSelect, then closes the dropdown so the menu shuts after
 * a pick.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SimSelectionRowItemClick(
    private val onSelect: (Int) -> Unit,
    private val sim: SimOption,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSelect(sim.subscriptionId)
        expanded.value = false
    }
}
