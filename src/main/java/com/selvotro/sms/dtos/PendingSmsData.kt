/*
 * Holds one response's pending SMS payloads alongside a count field.
 */
package com.selvotro.sms.dtos

import com.selvotro.sms.models.SMSPayload

class PendingSmsData {
    var messages: List<SMSPayload>? = null
    var count: Int = 0
}
