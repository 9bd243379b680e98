/*
 * Callback that asks the messages view model to refresh its data.
 */
package com.selvotro.sms.ui.messages

internal class RefreshMessagesAction(
    private val viewModel: MessagesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.refresh()
    }
}
