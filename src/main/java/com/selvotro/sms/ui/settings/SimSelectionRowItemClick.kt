package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SimSelectionRowItemClick(
    private val onSelect: Function1<Int, Unit>,
    private val sim: SimOption,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Reports the subscription ID, not the list position, then collapses the menu.
        onSelect.invoke(sim.subscriptionId)
        setExpanded(expanded, false)
    }
}
