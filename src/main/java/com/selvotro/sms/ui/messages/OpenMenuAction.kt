/*
 * Menu callback that shows the menu by setting its state to true.
 */
package com.selvotro.sms.ui.messages

import androidx.compose.runtime.MutableState

internal class OpenMenuAction(
    private val menuOpen: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = true
    }
}
