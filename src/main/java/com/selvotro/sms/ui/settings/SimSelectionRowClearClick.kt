/*
 * Handles the Default menu entry by reporting -1 as the selection and then collapsing the
 * dropdown.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SimSelectionRowClearClick(
    private val onSelect: (Int) -> Unit,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // -1 stands for the Default entry rather than a real subscription id.
        onSelect(-1)
        expanded.value = false
    }
}
