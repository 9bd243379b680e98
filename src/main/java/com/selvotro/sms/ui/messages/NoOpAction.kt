/*
 * Shared callback that does nothing, for slots that require an action.
 */
package com.selvotro.sms.ui.messages

internal object NoOpAction : () -> Unit {
    override fun invoke() {
    }
}
