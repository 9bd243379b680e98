/*
 * Fills the SIM dropdown with a Default entry first and then one entry per SimOption, in list
 * order. Each click handler is remembered, so recompositions reuse it until its keys change.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SimSelectionRowMenuContent(
    private val onSelect: (Int) -> Unit,
    private val expanded: MutableState<Boolean>,
    private val sims: List<SimOption>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // The handler is keyed on onSelect and expanded, so a new callback or a new holder
        // produces a new handler.
        val clearClick = remember(onSelect, expanded) {
            SimSelectionRowClearClick(onSelect, expanded)
        }
        DropdownMenuItem(
            text = { Text("Default") },
            onClick = clearClick,
        )
        // When sims is empty, the menu shows only the Default entry.
        for (sim in sims) {
            // Including sim in the keys rebuilds the handler when a different SimOption lands at
            // this loop position.
            val itemClick = remember(onSelect, sim, expanded) {
                SimSelectionRowItemClick(
                    onSelect = onSelect,
                    sim = sim,
                    expanded = expanded,
                )
            }
            // The label object is created again each time the text slot composes.
            DropdownMenuItem(
                text = { SimSelectionRowItemText(sim)() },
                onClick = itemClick,
            )
        }
    }
}
