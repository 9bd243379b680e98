package com.selvotro.sms.ui.messages

/**
 * Key function that yields null for every item, whatever its type.
 */
internal object EventsListDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
