/*
 * Draws the Material 3 dropdown arrow for the SIM selector, reading expanded so the arrow follows
 * the menu's open state.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class SimSelectionRowTrailingIcon(
    private val expanded: MutableState<Boolean>,
) {
    /**
     * TrailingIcon is marked experimental, so this opt-in is required for the code to compile.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
    }
}
