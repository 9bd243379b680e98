/*
 * Drives MainActivity through welcome, permissions, setup, reconnect, settings and events, the way
 * a user would, against a local server. The server's answer depends on the API key header, the
 * HTTP method and the path, and renameCode lets a test turn a refused rename into an accepted one.
 * Small helpers click, type and wait on Compose nodes, read stored preferences, the clipboard and
 * started intents. Tests that need a set-up phone call storeSetUpPhone before launching the
 * activity.
 */
package com.selvotro.sms

import android.Manifest
import android.content.ClipboardManager
import android.content.Intent
import android.telephony.SubscriptionManager
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.selvotro.sms.helpers.DeviceLog
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.services.SmsPollService
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** The screens as a user goes through them from MainActivity, against a local server. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class ScreensTest {
    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario.
     */
    @get:Rule
    val rule = createEmptyComposeRule()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Starts at 500, so the first rename in a test is refused.
     */
    private var renameCode = 500
    private val server = LocalServer {
        when {
            // Every request without key-1 is refused with 401.
            it.getHeader("x-api-key") != "key-1" -> MockResponse().setResponseCode(401)
            it.method == "PATCH" -> MockResponse().setResponseCode(renameCode).setBody("{}")
            else -> MockResponse().setBody("""{"data":{"id":"${"${it.path}/".split('/')[3].ifEmpty { "dev-9" }}","name":"Phone"}}""")
        }
    }

    @After
    fun tearDown() = server.close()

    private fun click(text: String, substring: Boolean = false) = rule.onNodeWithText(text, substring).performClick()

    /**
     * Uses null as the default, so a key that was never stored shows as null.
     */
    private fun stored(vararg keys: String) = keys.map { SharedPreferenceHelper.getSharedPreferenceString(app, it, null) }

    private fun flag(key: String, default: Boolean) = SharedPreferenceHelper.getSharedPreferenceBoolean(app, key, default)

    private fun clip() = app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text

    /**
     * Takes and removes the oldest started intent that has not yet been checked, so each call sees
     * the next one.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    /**
     * Waits up to 10 s for any node that contains the text as a substring.
     */
    private fun await(text: String) = rule.waitUntil(10_000) { rule.onAllNodes(hasText(text, true)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Types into the field with that label, presses Connect and waits for the given text; by
     * default the text is the setup-complete screen.
     */
    private fun enter(label: String, text: String, awaiting: String = "Setup complete") {
        rule.onNode(hasText(label) and hasSetTextAction()).performTextReplacement(text)
        click("Connect")
        await(awaiting)
    }

    @Test
    fun startShowsWelcomeUntilSetUpThenTheMainScreensWithPolling() {
        // With nothing stored, the app opens on the welcome screen and does not poll.
        ActivityScenario.launch(MainActivity::class.java).use { rule.onNodeWithText("Get Started").assertExists() }
        assertTrue(!SmsPollService.isRunning())
        storeSetUpPhone(app)
        ActivityScenario.launch(MainActivity::class.java).use { rule.onNodeWithContentDescription("Refresh").assertExists() }
        // With stored credentials and the gateway flag set, the main screen shows and polling
        // runs.
        assertTrue(SmsPollService.isRunning())
    }

    @Test
    fun permissionsShowsEachStateAndAsksForThem() {
        // With RECEIVE_SMS granted, only SEND_SMS and READ_PHONE_STATE should read "Not granted".
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS)
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        click("Get Started")
        for (name in listOf("SEND_SMS", "RECEIVE_SMS", "READ_PHONE_STATE")) rule.onNodeWithText(name).assertExists()
        rule.onAllNodesWithText("Not granted").assertCountEquals(2)
        // Returns how many permissions the activity asked for most recently.
        val asked = { var count = 0; scenario.onActivity { count = shadowOf(it).lastRequestedPermission.requestedPermissions.size }; count }
        rule.onAllNodesWithText("Grant")[0].performClick()
        assertEquals(1, asked())
        click("Grant All Permissions")
        assertEquals(3, asked())
        // Robolectric records the permission request as a started activity, which has to be taken
        // before the next check.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        click("Open settings")
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.selvotro.sms", started().let { "${it.action} ${it.data}" })
        click("Privacy Policy")
        assertEquals(Intent.ACTION_VIEW, started().action)
        rule.onNodeWithContentDescription("Back").performClick()
        click("Get Started")
        // Skipping permissions leads on to the setup form.
        click("Skip for now", true)
        rule.onNodeWithText("API key").assertExists()
    }

    @Test
    fun setupRegistersThenSetupCompleteCopiesSharesAndOpensTheDashboards() {
        ActivityScenario.launch(MainActivity::class.java)
        click("Get Started")
        click("Skip for now", true)
        // Registration hits a path with an empty id segment, so the server answers with id dev-9
        // and name Phone.
        enter("API key", "key-1")
        assertEquals(listOf("key-1", "dev-9", "Phone"), stored("API_KEY", "DEVICE_ID", "DEVICE_NAME"))
        // Setup must also turn the gateway on and start polling.
        assertTrue(flag("GATEWAY_ENABLED", false) && SmsPollService.isRunning())

        rule.onNodeWithText("Device ID: dev-9").assertExists()
        rule.onNodeWithContentDescription("Copy").performClick()
        assertEquals("dev-9", clip())
        rule.onNodeWithContentDescription("share setup").performClick()
        // The share sheet wraps the real intent, and the device id is its text.
        assertEquals("dev-9", started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        for (link in listOf("Open Web Dashboard", "quickstart guide", "Star it on GitHub")) {
            click(link, true)
            assertEquals(Intent.ACTION_VIEW, started().action)
        }
        click("Open App Dashboard")
        rule.onNodeWithContentDescription("Refresh").assertExists()
    }

    @Test
    fun reconnectShowsAnEmptyKeyOrARefusalStoringNothingThenConfirmsAKnownDevice() {
        ActivityScenario.launch(MainActivity::class.java)
        click("Reconnect a device")
        // A device id with no API key must stay on the form and show the prompt.
        enter("Device ID", "dev-7", "Enter your API key and device ID")
        enter("API key", "wrong-key", "HTTP 401")
        // A refused key must leave nothing stored and polling off.
        assertEquals(listOf(null, null), stored("API_KEY", "DEVICE_ID"))
        assertTrue(!SmsPollService.isRunning())
        enter("API key", "key-1")
        // A known device is confirmed with a GET on its own path.
        assertEquals("GET", server.request("/gateway/devices/dev-7").first.method)
        assertEquals(listOf("key-1", "dev-7"), stored("API_KEY", "DEVICE_ID"))
    }

    /**
     * Opens the rename dialog from the current name, which must be "Old name", saves, waits for
     * the PATCH body and then for the progress indicator to go.
     */
    private fun rename(name: String) {
        click("Old name")
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement(name)
        click("Save")
        rule.waitUntil(10_000) { server.requests.any { it.second == """{"name":"$name"}""" } }
        rule.waitUntil(10_000) { rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun settingsControlsDoWhatTheySayAndARefusedRenameKeepsTheOldName() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // One active SIM, id 3, so the dropdown has one entry besides "Default".
        val sim = SubscriptionInfoBuilder.newBuilder().setId(3).setDisplayName("Work SIM").buildSubscriptionInfo()
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(sim)
        storeSetUpPhone(app)
        ActivityScenario.launch(MainActivity::class.java)
        click("Settings")
        // The first switch is the gateway, on after storeSetUpPhone, so one click turns it off and
        // stops polling.
        rule.onAllNodes(isToggleable())[0].performClick()
        assertTrue(!flag("GATEWAY_ENABLED", true) && !SmsPollService.isRunning())
        rule.onAllNodes(isToggleable())[1].performClick()
        assertTrue(flag("RECEIVE_SMS_ENABLED", false))
        // PREFERRED_SIM is unset (-1), so the dropdown field reads "Default".
        click("Default")
        click("Work SIM · ID: 3")
        assertEquals(3, SharedPreferenceHelper.getSharedPreferenceInt(app, "PREFERRED_SIM", -1))

        rename("Refused name")
        // The 500 answer leaves the stored name unchanged.
        assertEquals(listOf("Old name"), stored("DEVICE_NAME"))
        renameCode = 200
        rename("New name")
        rule.onNodeWithText("New name").assertExists()
        assertEquals(listOf("New name"), stored("DEVICE_NAME"))

        // The only clickable node inside the Device ID row is the copy button.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasText("dev-1"))).performClick()
        assertEquals("dev-1", clip())
        click("Disconnect")
        // The screen also has a Disconnect button, so the one inside the dialog is picked.
        rule.onNode(hasText("Disconnect") and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("Get Started").assertExists()
        // Disconnect returns the app to the welcome screen and clears the id and key.
        assertEquals(listOf(null, null), stored("DEVICE_ID", "API_KEY"))
    }

    @Test
    fun eventsRefreshShowsTheLogNewestFirstAndShareDiagnosticsSendsIt() {
        storeSetUpPhone(app, gatewayEnabled = false)
        ActivityScenario.launch(MainActivity::class.java)
        // Entries are added after launch, so they only show after a refresh.
        DeviceLog.add(app, "SMS_SENT", "sms-000123456", "to +15550001")
        DeviceLog.add(app, "SMS_FAILED", "sms-2", "no service")
        rule.onNodeWithText("SMS SENT").assertDoesNotExist()
        rule.onNodeWithContentDescription("Refresh").performClick()
        await("SMS SENT")
        // The sms id is shown cut to its last six characters.
        rule.onNodeWithText("id …123456 · to +15550001").assertExists()
        val top = { event: String -> rule.onNodeWithText(event).fetchSemanticsNode().boundsInRoot.top }
        // Newest first: the later SMS_FAILED entry sits above SMS_SENT.
        assertTrue(top("SMS FAILED") < top("SMS SENT"))

        rule.onNodeWithContentDescription("Menu").performClick()
        click("Share diagnostics")
        rule.waitForIdle()
        val text = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared diagnostics hold both the device id and the raw log line.
        assertTrue(text, text.contains("Device ID: dev-1") && text.contains("SMS_SENT sms-000123456 to +15550001"))
    }
}
