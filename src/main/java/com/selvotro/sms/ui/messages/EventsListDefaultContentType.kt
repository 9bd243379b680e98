package com.selvotro.sms.ui.messages

/**
 * Content type function that yields null for every item, whatever its type.
 */
internal object EventsListDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
