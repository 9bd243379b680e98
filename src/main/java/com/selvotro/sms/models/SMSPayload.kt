package com.selvotro.sms.models

/** One message the server wants sent. */
class SMSPayload {
    var recipients: List<String>? = null
    var message: String? = null
    var smsId: String? = null
    var smsBatchId: String? = null
    var simSubscriptionId: Int? = null
}
