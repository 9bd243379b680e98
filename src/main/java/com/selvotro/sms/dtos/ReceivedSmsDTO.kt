package com.selvotro.sms.dtos

/** An SMS this phone received, as forwarded to the server. */
class ReceivedSmsDTO(
    val sender: String,
    val message: String,
    val receivedAtInMillis: Long,
    val simUsed: SimUsedDTO?,
)
