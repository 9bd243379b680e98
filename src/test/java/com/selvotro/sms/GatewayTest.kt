/*
 * Robolectric tests for the SMS paths: polling the local server and sending, forwarding a received
 * SMS, and the SimReport and SimLookup helpers these rest on. The local server hands out the
 * pending-SMS body once, so each poll after the first gets "{}". The tests check outcomes through
 * DeviceLog entries, recorded server requests and the shadow SmsManager. storeSetUpPhone runs
 * first in the tests that need stored credentials.
 */
package com.selvotro.sms

import android.Manifest
import android.content.Intent
import android.provider.Telephony
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import com.google.gson.JsonParser
import com.selvotro.sms.dtos.SimUsedDTO
import com.selvotro.sms.helpers.DeviceLog
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.SimLookup
import com.selvotro.sms.helpers.SimReport
import com.selvotro.sms.services.SmsPollService
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** Sending, receiving and the SIM rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class GatewayTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A JSON body for the next pending-sms poll; it is set to null once served.
     */
    private var pending: String? = null
    /**
     * Returning null makes LocalServer answer "{}" for every other path and for later polls.
     */
    private val server = LocalServer {
        // Like the server, a pending message is handed out once.
        if (it.path!!.endsWith("/pending-sms")) pending?.let { body -> pending = null; MockResponse().setBody(body) } else null
    }

    @After
    fun tearDown() = server.close()

    @Test
    fun pollSendsOneSmsPerRecipientFallingBackFromAnInactiveSim() {
        // Two recipients in the first message; the second message has an empty recipient list.
        // Subscription 9 is not active, so the worker must fall back.
        pending = """{"data":{"count":2,"messages":[{"recipients":["+15550001","+15550002"],"message":"hello",
            "smsId":"sms-000123456","smsBatchId":"b1","simSubscriptionId":9},{"recipients":[],"message":"nobody"}]}}"""
        // With no active SIMs and no preferred SIM, subscription 1 is what the worker falls back
        // to.
        ShadowSubscriptionManager.setDefaultSmsSubscriptionId(1)
        storeSetUpPhone(app)
        SmsPollService.start(app)

        // Waits until both sends have been logged, since the workers run off the test thread.
        val sent = waitFor { DeviceLog.load(app).takeIf { it.size >= 2 } }
        // The poll must send the stored API key in the x-api-key header.
        assertEquals("key-1", server.request("/gateway/devices/dev-1/pending-sms").first.getHeader("x-api-key"))
        // Compares only the part before the SIM report, as a set, because the two jobs may finish
        // in either order.
        assertEquals(setOf("SMS_SENT sms-000123456 to +15550001", "SMS_SENT sms-000123456 to +15550002"),
            sent.map { "${it.event} ${it.smsId} ${it.detail.substringBefore(" · ")}" }.toSet())
        val report = SimReport.fromJson(sent[0].detail.substringAfter(" · "))!!
        // Requested 9 is inactive and PREFERRED_SIM is -1, so the selection is
        // requested_invalid_fallback and the SIM used is the default, 1.
        assertEquals(SimReport.SELECTION_REQUESTED_INVALID_FALLBACK to 1, report.selection to report.simUsed?.subscriptionId)
        @Suppress("DEPRECATION")
        assertEquals("hello", shadowOf(SmsManager.getSmsManagerForSubscriptionId(1)).lastSentTextMessageParams.text)
        // Gives any job for the message without recipients time to run; the log must still hold
        // only two entries.
        Thread.sleep(500) // the message without recipients sends nothing
        assertEquals(2, DeviceLog.load(app).size)
    }

    @Test
    fun incomingSmsIsForwardedWithItsSimOnlyWhileReceiveSmsIsOn() {
        // Stores credentials with the gateway flag off; RECEIVE_SMS_ENABLED is unset, so it reads
        // as false.
        storeSetUpPhone(app, gatewayEnabled = false)
        // SMS-DELIVER from +15551234567 of "Hi" in the GSM 7-bit alphabet
        val pdu = "00040B915155214365F700006221612143650002C834".chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        // The subscription index extra is 2, which must come back as simUsed.subscriptionId.
        val intent = Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu))
            .putExtra("format", "3gpp").putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", 2)
        app.sendBroadcast(intent)
        Thread.sleep(300)
        // While receive-SMS is off, the broadcast must lead to no request at all.
        assertTrue(server.requests.isEmpty())

        SharedPreferenceHelper.setSharedPreferenceBoolean(app, "RECEIVE_SMS_ENABLED", true)
        app.sendBroadcast(intent)
        // Waits for the forwarded SMS and parses its JSON body.
        val sms = JsonParser.parseString(server.request("/gateway/devices/dev-1/received-sms").second).asJsonObject
        assertEquals(listOf("+15551234567", "Hi", "2"), listOf(sms["sender"], sms["message"], sms["simUsed"].asJsonObject["subscriptionId"]).map { it.asString })
        assertTrue(sms["receivedAtInMillis"].asLong > 0)
        // The log entry's detail holds only the sender, without a SIM report.
        assertEquals("from +15551234567", waitFor { DeviceLog.load(app).firstOrNull() }.detail)
    }

    @Test
    fun simReportBoundsSplitSelectionAndJson() {
        // Subscription ids -1 and Int.MAX_VALUE are rejected and 0 is kept; slot index 7 is kept
        // and 8 is rejected.
        assertEquals(listOf(null, null, 0, 7, null), listOf(-1, Int.MAX_VALUE, 0).map { SimReport.usableSubscriptionId(it) } +
            listOf(7, 8).map { SimReport.usableSlotIndex(it) })
        // Six digits split 3+3 and five split 3+2; a non-digit MNC drops only the MNC; "3102" and
        // "000260" give no pair.
        assertEquals(listOf("310" to "260", "310" to "26", "310" to null, null to null, null to null),
            listOf("310260", "31026", "31026X", "3102", "000260").map { SimReport.splitOperator(it) })
        // Checks each branch of selectionFor: requested and valid, requested but invalid, no
        // request with a valid preferred SIM, and neither.
        assertEquals(listOf("requested", "requested_invalid_fallback", "app_preferred", "system_default"),
            listOf(Triple(3, true, true), Triple(3, false, true), Triple(null, false, true), Triple(null, false, false))
                .map { SimReport.selectionFor(it.first, it.second, it.third) })
        val back = SimReport.fromJson(SimReport(SimUsedDTO().apply { mcc = "310" }, "requested").toJson())!!
        assertEquals("310 requested", "${back.simUsed?.mcc} ${back.selection}")
        // Blank and malformed JSON both give null.
        assertNull(SimReport.fromJson(" ") ?: SimReport.fromJson("{not json"))
    }

    @Test
    fun simLookupReadsIntentExtrasInOrderAndFillsActiveSimsWithPermission() {
        // The first subscription extra is -1 and is skipped for "subscription" 4; the first slot
        // extra, 1, wins over "slot" 0.
        val intent = Intent().putExtra("android.telephony.extra.SUBSCRIPTION_INDEX", -1).putExtra("subscription", 4)
            .putExtra("android.telephony.extra.SLOT_INDEX", 1).putExtra("slot", 0)
        assertEquals(4 to 1, SimLookup.fromReceivedIntent(app, intent)!!.let { it.subscriptionId to it.slotIndex })
        // A sole extra of -1 gives no SIM.
        assertNull(SimLookup.fromReceivedIntent(app, Intent().putExtra("subscription", -1)))
        assertNull(SimLookup.describe(app, -5, 9))

        // The carrier name has spaces around it, the display name is blank and the MNC has a
        // non-digit, to check trimming and rejection.
        val info = SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(1).setCarrierName(" Acme ")
            .setDisplayName(" ").setCountryIso("US").setMcc("310").setMnc("26X").buildSubscriptionInfo()
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(info)
        // Without READ_PHONE_STATE the active SIM's details are not read, so carrierName stays
        // null.
        assertNull(SimLookup.describe(app, 3)!!.carrierName)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val sim = SimLookup.describe(app, 3, 2)!!
        // With the permission: the carrier name is trimmed, a blank display name becomes null, the
        // country is lowercased and the bad MNC becomes null.
        assertEquals(listOf(3, 2, "Acme", null, "us", "310", null),
            listOf(sim.subscriptionId, sim.slotIndex, sim.carrierName, sim.displayName, sim.countryIso, sim.mcc, sim.mnc))
    }
}
