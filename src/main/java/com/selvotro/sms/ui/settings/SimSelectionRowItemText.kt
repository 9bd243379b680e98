/*
 * Labels a SIM menu entry with its display name followed by its id, for example "SIM 1 · ID: 3".
 */
package com.selvotro.sms.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class SimSelectionRowItemText(
    private val sim: SimOption,
) {
    @Composable
    operator fun invoke() {
        Text(text = sim.displayName + " · ID: " + sim.subscriptionId)
    }
}
