/*
 * Menu callback that hides the menu by setting its state to false.
 */
package com.selvotro.sms.ui.messages

import androidx.compose.runtime.MutableState

internal class CloseMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
    }
}
