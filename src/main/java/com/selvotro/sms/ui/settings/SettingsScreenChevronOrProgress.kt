/*
 * Shows either a small spinner or a chevron at the end of a settings row, chosen from the current
 * SettingsState each time it recomposes.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SettingsScreenChevronOrProgress(
    private val state: State<SettingsState>,
) {
    @Composable
    operator fun invoke() {
        // Reading state.value here makes this slot recompose when isSavingDeviceName changes, so
        // the spinner replaces the chevron while the flag is true.
        if (state.value.isSavingDeviceName) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                strokeWidth = 2.dp,
            )
        } else {
            // A null contentDescription keeps this icon out of accessibility announcements.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
