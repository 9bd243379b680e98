/*
 * Menu callback that closes the menu first and then starts sharing diagnostics in a coroutine on
 * the given scope.
 */
package com.selvotro.sms.ui.messages

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareDiagnosticsMenuAction(
    private val scope: CoroutineScope,
    private val menuOpen: MutableState<Boolean>,
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        menuOpen.value = false
        // The share runs asynchronously, so invoke returns at once and the menu is already closed.
        scope.launch { shareDiagnostics(context) }
    }
}
