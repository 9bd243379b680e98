/*
 * Renders a copy icon button whose click is handled by SettingsScreenClipboardOnClick, built from
 * the same clipboard and state holder.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.platform.ClipboardManager

internal class SettingsScreenClipboardButton(
    private val clipboard: ClipboardManager,
    private val state: State<SettingsState>,
) {
    @Composable
    operator fun invoke() {
        // A new handler object is created on each recomposition of this button and receives the
        // State holder rather than a snapshot of it.
        IconButton(
            onClick = SettingsScreenClipboardOnClick(clipboard, state),
        ) {
            Icon(
                imageVector = Icons.Default.ContentCopy,
                contentDescription = null,
            )
        }
    }
}
