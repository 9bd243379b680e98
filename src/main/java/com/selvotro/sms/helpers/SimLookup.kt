package com.selvotro.sms.helpers

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.SubscriptionInfo
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.content.ContextCompat
import com.selvotro.sms.dtos.SimUsedDTO
import java.util.Locale

/**
 * Resolves Android SIM and telephony metadata into a [SimUsedDTO].
 *
 * Every field is read behind its own guard and the result is compacted, so
 * callers get either a usable description or null.
 */
object SimLookup {
    private const val TAG = "SimLookup"

    // Extra keys that may carry the subscription id and slot index, in lookup order.
    private val SUBSCRIPTION_EXTRAS = listOf("android.telephony.extra.SUBSCRIPTION_INDEX", "subscription")
    private val SLOT_EXTRAS = listOf("android.telephony.extra.SLOT_INDEX", "slot")

    /** SIM that delivered the receiver's [intent], or null when unreadable. */
    fun fromReceivedIntent(context: Context, intent: Intent): SimUsedDTO? {
        return try {
            // Both values are already bounded here; describe applies the same bounds again because
            // it is also called directly.
            describe(
                context,
                SimReport.usableSubscriptionId(firstIntExtra(intent, SUBSCRIPTION_EXTRAS)),
                SimReport.usableSlotIndex(firstIntExtra(intent, SLOT_EXTRAS)),
            )
        } catch (error: Exception) {
            Log.w(TAG, "Could not read the SIM of a received SMS: ${error.message}")
            null
        }
    }

    /**
     * Describe one subscription by id, plus an optional slot hint. Returns null
     * when nothing usable is known.
     */
    fun describe(context: Context, subscriptionId: Int?, slotIndex: Int? = null): SimUsedDTO? {
        val simUsed = SimUsedDTO()
        simUsed.subscriptionId = SimReport.usableSubscriptionId(subscriptionId)
        simUsed.slotIndex = SimReport.usableSlotIndex(slotIndex)

        val knownId = simUsed.subscriptionId
        if (knownId != null) {
            try {
                // A null subscription, from missing permission or an inactive id, skips fill, so
                // only the id and slot are reported.
                activeSubscription(context, knownId)?.let { fill(context, simUsed, it) }
            } catch (error: Exception) {
                // The id and slot already gathered are still reported.
                Log.d(TAG, "Could not describe subscription $knownId: ${error.message}")
            }
        }

        // If neither an id nor a slot survived the bounds and nothing was filled, the caller gets
        // null.
        return SimReport.compact(simUsed)
    }

    /** Default SMS subscription of this handset, or null when unusable. */
    @Suppress("DEPRECATION")
    fun defaultSmsSubscriptionId(): Int? =
        try {
            // When no default SMS subscription exists the platform returns -1, which
            // usableSubscriptionId turns into null.
            SimReport.usableSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId())
        } catch (error: Exception) {
            null
        }

    /** First of [keys] holding a real (non-INVALID) subscription/slot id in [intent]. */
    private fun firstIntExtra(intent: Intent, keys: List<String>): Int? {
        for (key in keys) {
            // Keys are tried in list order; a key holding -1 falls through to the next key instead
            // of ending the search.
            if (!intent.hasExtra(key)) continue
            val value = intent.getIntExtra(key, SubscriptionManager.INVALID_SUBSCRIPTION_ID)
            // SubscriptionManager.INVALID_SUBSCRIPTION_ID is -1 and INVALID_SIM_SLOT_INDEX is -1.
            if (value != SubscriptionManager.INVALID_SUBSCRIPTION_ID) return value
        }
        return null
    }

    /**
     * MCC/MNC for one subscription. Public MCCString/MNCString added in API 29;
     * below that fall back to the SIM operator. Values are sanitized (3-digit MCC,
     * 2-3 digit MNC), so a malformed carrier value drops the field instead of
     * rejecting the whole report.
     */
    private fun networkCodes(context: Context, info: SubscriptionInfo): Pair<String?, String?> {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Each code is guarded on its own, so a failing MCC getter still leaves the MNC.
            val mcc = try { info.mccString } catch (e: Throwable) { null }
            val mnc = try { info.mncString } catch (e: Throwable) { null }
            return SimReport.mccOrNull(mcc) to SimReport.mncOrNull(mnc)
        }
        // Below API 29 the SIM operator string for this subscription is split instead, e.g.
        // "310260" gives "310" and "260".
        val operator = try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
                ?.createForSubscriptionId(info.subscriptionId)
                ?.simOperator
        } catch (e: Throwable) {
            null
        }
        return SimReport.splitOperator(operator)
    }

    /** The phone's active subscriptions; empty without READ_PHONE_STATE or when unreadable. */
    fun activeSubscriptions(context: Context): List<SubscriptionInfo> = try {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) emptyList()
        else context.getSystemService(SubscriptionManager::class.java)?.activeSubscriptionInfoList.orEmpty()
    } catch (error: Exception) {
        emptyList()
    }

    /** Active subscription info for [subscriptionId], or null when unreadable. */
    private fun activeSubscription(context: Context, subscriptionId: Int): SubscriptionInfo? {
        // Without READ_PHONE_STATE no subscription details are read at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val manager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as? SubscriptionManager
            ?: return null
        return manager.getActiveSubscriptionInfo(subscriptionId)
    }

    /**
     * Fill name, carrier, country and MCC/MNC from [info], keeping any slot or
     * subscription id the caller already observed. Each getter is individually
     * guarded: a cosmetic field must not drop the identifying ids.
     */
    private fun fill(context: Context, simUsed: SimUsedDTO, info: SubscriptionInfo) {
        // A slot already taken from the intent or caller wins over the one reported by the
        // subscription.
        if (simUsed.slotIndex == null) {
            simUsed.slotIndex = SimReport.usableSlotIndex(
                try { info.simSlotIndex } catch (e: Throwable) { null },
            )
        }

        simUsed.carrierName = try {
            // Blank names become null, so whitespace never counts as a carrier or display name.
            info.carrierName?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: Throwable) { null }

        simUsed.displayName = try {
            info.displayName?.toString()?.trim()?.takeIf { it.isNotEmpty() }
        } catch (e: Throwable) { null }

        // ISO 3166-1 alpha-2 lowercase, e.g. "us".
        simUsed.countryIso = try {
            // Locale.ROOT keeps lowercasing independent of the device language, so "US" is always
            // "us".
            info.countryIso?.trim()?.lowercase(Locale.ROOT)?.takeIf { it.isNotEmpty() }
        } catch (e: Throwable) { null }

        // Codes that fail validation are stored as null rather than dropping the other fields.
        val (mcc, mnc) = networkCodes(context, info)
        simUsed.mcc = mcc
        simUsed.mnc = mnc
    }
}
