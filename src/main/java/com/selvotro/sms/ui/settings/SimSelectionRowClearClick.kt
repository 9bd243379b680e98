package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SimSelectionRowClearClick(
    private val onSelect: Function1<Int, Unit>,
    private val expanded: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // -1 is the value sent for the "Default" entry, before the menu collapses.
        onSelect.invoke(-1)
        setExpanded(expanded, false)
    }
}
