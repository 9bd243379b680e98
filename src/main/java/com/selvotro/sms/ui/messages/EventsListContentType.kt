/*
 * Maps a lazy-list index to the content type of the item at that position.
 */
package com.selvotro.sms.ui.messages

internal class EventsListContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
