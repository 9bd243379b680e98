package com.selvotro.sms.dtos

/** The SIM a message went through or came in on. */
class SimUsedDTO {
    var subscriptionId: Int? = null
    var slotIndex: Int? = null
    var carrierName: String? = null
    var displayName: String? = null
    var countryIso: String? = null
    var mcc: String? = null
    var mnc: String? = null

    /** True when no field is known. */
    val isEmpty: Boolean
        get() = listOf(subscriptionId, slotIndex, carrierName, displayName, countryIso, mcc, mnc).all { it == null }
}
