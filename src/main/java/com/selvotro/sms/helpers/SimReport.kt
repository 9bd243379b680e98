package com.selvotro.sms.helpers

import com.google.gson.Gson
import com.selvotro.sms.dtos.SimUsedDTO

/**
 * The SIM used for a message and how it was selected, plus the shared rules
 * that bound each SIM field before it is reported.
 */
data class SimReport(
    val simUsed: SimUsedDTO? = null,
    val selection: String? = null,
) {
    /** This report as JSON. */
    fun toJson(): String = Gson().toJson(this)

    companion object {
        /** Highest slot index accepted; anything larger is discarded as corrupt. */
        private const val MAX_SLOT_INDEX = 7

        /** The requested SIM was used. */
        const val SELECTION_REQUESTED = "requested"

        /** A SIM was requested but was not valid, so another one was used. */
        const val SELECTION_REQUESTED_INVALID_FALLBACK = "requested_invalid_fallback"
        // Used when no SIM was requested and an app-preferred subscription was chosen.
        const val SELECTION_APP_PREFERRED = "app_preferred"
        // Used when neither a request nor an app preference applied.
        const val SELECTION_SYSTEM_DEFAULT = "system_default"

        private val MCC = Regex("^[0-9]{3}$")
        private val MNC = Regex("^[0-9]{2,3}$")

        /** A non-negative subscription id other than Int.MAX_VALUE, else null. */
        fun usableSubscriptionId(id: Int?): Int? =
            id?.takeIf { it >= 0 && it != Int.MAX_VALUE }

        /** A SIM slot index within 0..MAX_SLOT_INDEX, else null. */
        fun usableSlotIndex(slot: Int?): Int? =
            slot?.takeIf { it in 0..MAX_SLOT_INDEX }

        /** Trimmed 3-digit MCC other than "000", else null. */
        fun mccOrNull(value: String?): String? =
            value?.trim()?.takeIf { MCC.matches(it) && it != "000" }

        /** Trimmed 2-3 digit MNC, else null. */
        fun mncOrNull(value: String?): String? =
            value?.trim()?.takeIf { MNC.matches(it) }

        /**
         * Split legacy PLMN `MCCMNC` into network codes.
         *
         * Anything but 5 or 6 characters starting with a valid MCC yields nulls.
         */
        fun splitOperator(operator: String?): Pair<String?, String?> {
            // Examples: "310260" gives ("310", "260"), "31026" gives ("310", "26"), "3102" gives
            // (null, null).
            val value = operator?.trim() ?: return null to null
            if (value.length !in 5..6) return null to null

            // An invalid MCC such as "000" voids both codes; an invalid MNC alone, as in "31026X",
            // gives ("310", null).
            val mcc = mccOrNull(value.substring(0, 3)) ?: return null to null
            return mcc to mncOrNull(value.substring(3))
        }

        /** Null when [simUsed] is null or holds nothing. */
        fun compact(simUsed: SimUsedDTO?): SimUsedDTO? =
            simUsed?.takeIf { !it.isEmpty }

        /** Resolve [requestedId] to the selection tag. [requestedValid] is whether the
         * override named a real subscription; [preferredValid] whether an app-preferred id was chosen. */
        fun selectionFor(requestedId: Int?, requestedValid: Boolean, preferredValid: Boolean): String = when {
            // A request always takes precedence, so an invalid one is reported as a fallback even
            // when a preferred SIM was valid.
            requestedId != null && requestedValid -> SELECTION_REQUESTED
            requestedId != null -> SELECTION_REQUESTED_INVALID_FALLBACK
            preferredValid -> SELECTION_APP_PREFERRED
            else -> SELECTION_SYSTEM_DEFAULT
        }

        /** Decode [toJson] output; null when [json] is blank or unreadable. */
        fun fromJson(json: String?): SimReport? {
            // A blank string is treated like a missing report, not as a parse error.
            if (json.isNullOrBlank()) return null
            return try {
                Gson().fromJson(json, SimReport::class.java)
            } catch (e: Exception) {
                null
            }
        }
    }
}
