/*
 * Maps a lazy-list index to a stable key by applying the key function to that item.
 */
package com.selvotro.sms.ui.messages

internal class EventsListItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
