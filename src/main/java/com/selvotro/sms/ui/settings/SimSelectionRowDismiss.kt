/*
 * Collapses the SIM dropdown by clearing expanded and leaves the selection unchanged.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.runtime.MutableState

internal class SimSelectionRowDismiss(
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        expanded.value = false
    }
}
