/*
 * Composables for the onboarding steps; each takes navigation callbacks instead of navigating
 * itself, so MainActivity sets the order. The permissions screen re-reads grant state whenever a
 * counter changes, which happens after each permission result and on each resume, and continues on
 * its own once all three permissions are granted. The setup screen runs connectDevice in a
 * coroutine, and connectDevice stores credentials and starts polling only after the server returns
 * a device id; any thrown message is shown in red. The completion screen reads the stored id back
 * for copying.
 */
package com.selvotro.sms.ui.onboarding.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.selvotro.sms.ApiManager
import com.selvotro.sms.dtos.DeviceDTO
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.openUri
import com.selvotro.sms.services.SmsPollService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pages opened with openUri from the permissions and setup-complete screens.
 */
internal const val PRIVACY_POLICY_URL = "https://relaybird.example/privacy"
internal const val WEB_DASHBOARD_URL = "https://relaybird.example/dashboard"
internal const val QUICKSTART_URL = "https://relaybird.example/quickstart"
internal const val SOURCE_URL = "https://relaybird.example/source"

/**
 * Requested together or one at a time, and listed in this order with only the last name segment,
 * such as SEND_SMS.
 */
private val GATEWAY_PERMISSIONS = listOf(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_PHONE_STATE)

/**
 * Shared by the welcome, setup and completion screens.
 */
private val screenModifier = Modifier.fillMaxSize().padding(24.dp)

@Composable
fun WelcomeScreen(onGetStarted: () -> Unit, onReconnect: () -> Unit) {
    Column(screenModifier, Arrangement.spacedBy(12.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        Button(onClick = onGetStarted, modifier = Modifier.fillMaxWidth()) { GetStartedButtonContent() }
        OutlinedButton(onClick = onReconnect, modifier = Modifier.fillMaxWidth()) { ReconnectDeviceButtonContent() }
        Row { AppNameLabel() }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PermissionsScreen(onBack: () -> Unit, onContinue: () -> Unit) {
    val context = LocalContext.current
    val isGranted = { permission: String -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED }
    var checks by remember { mutableIntStateOf(0) }
    // checks is the remember key, so each increment rebuilds the map from current grant state; for
    // example, granting in system settings and returning triggers ON_RESUME, which increments it.
    val granted = remember(checks) { GATEWAY_PERMISSIONS.associateWith(isGranted) }
    // The returned map is ignored and all three permissions are checked again, so a partial grant
    // stays on this screen.
    val request = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        checks++
        if (GATEWAY_PERMISSIONS.all(isGranted)) onContinue()
    }
    // Covers the return from the app-details settings page opened below.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { checks++ }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        TopAppBar(title = PermissionsScreenContent.emptyTitle, navigationIcon = { IconButton(onClick = onBack, content = PermissionsScreenContent.backIcon) })
        Column(Modifier.padding(horizontal = 24.dp), Arrangement.spacedBy(8.dp)) {
            Text("Permissions", style = MaterialTheme.typography.headlineMedium)
            for ((permission, given) in granted) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(permission.substringAfterLast('.'))
                        Text(if (given) "Granted" else "Not granted", style = MaterialTheme.typography.bodySmall)
                    }
                    // A single-permission request uses the same launcher, so granting the last
                    // missing one also continues automatically.
                    if (!given) Button(onClick = { request.launch(arrayOf(permission)) }, content = PermissionsScreenContent.grantLabel)
                }
            }
            Button(onClick = { request.launch(GATEWAY_PERMISSIONS.toTypedArray()) }, modifier = Modifier.fillMaxWidth(), content = PermissionsScreenContent.grantAllPermissionsLabel)
            TextButton(
                onClick = { openUri(context, "package:" + context.packageName, Settings.ACTION_APPLICATION_DETAILS_SETTINGS) },
                content = PermissionsScreenContent.openSettingsLabel,
            )
            // Skip continues without any permission check.
            TextButton(onClick = onContinue, content = PermissionsScreenContent.skipLabel)
            TextButton(onClick = { openUri(context, PRIVACY_POLICY_URL) }, content = PermissionsScreenContent.privacyPolicyLabel)
        }
    }
}

/**
 * Registers this phone under [apiKey], or confirms the given [deviceId], then stores the credentials
 * and starts polling. Throws the reason to show, storing nothing, on an empty input or a refusal.
 */
internal suspend fun connectDevice(context: Context, apiKey: String, deviceId: String?) {
    // An empty API key is always rejected; a null deviceId means a new registration, and an empty
    // one in reconnect mode gives Enter your API key and device ID.
    if (apiKey.isEmpty() || deviceId?.isEmpty() == true) {
        throw IllegalArgumentException(if (deviceId == null) "Enter your API key" else "Enter your API key and device ID")
    }
    val api = ApiManager.getApiService()
    // execute blocks, so the call runs on the IO dispatcher; network exceptions propagate to the
    // caller's catch.
    val response = withContext(Dispatchers.IO) {
        (if (deviceId == null) api.registerDevice(apiKey, DeviceDTO(name = Build.MODEL)) else api.getDevice(deviceId, apiKey)).execute()
    }
    val device = response.body()?.data
    val id = device?.id
    // Nothing has been stored up to here, so a non-success response or a missing id leaves the
    // phone unconfigured; an HTTP 401, for example, shows The server refused this device (HTTP
    // 401).
    if (!response.isSuccessful || id == null) throw IllegalStateException("The server refused this device (HTTP ${response.code()})")
    SharedPreferenceHelper.setSharedPreferenceString(context, "API_KEY", apiKey)
    SharedPreferenceHelper.setSharedPreferenceString(context, "DEVICE_ID", id)
    // Falls back to the phone model when the server returns no name.
    SharedPreferenceHelper.setSharedPreferenceString(context, "DEVICE_NAME", device.name ?: Build.MODEL)
    // Set before polling starts, so MainActivity restarts polling on later launches.
    SharedPreferenceHelper.setSharedPreferenceBoolean(context, "GATEWAY_ENABLED", true)
    SmsPollService.start(context.applicationContext)
}

@Composable
fun DeviceSetupScreen(reconnect: Boolean, onBack: () -> Unit, onConnected: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Typed text survives recreation through rememberSaveable; the error uses plain remember and
    // is cleared by recreation.
    var apiKey by rememberSaveable { mutableStateOf("") }
    var deviceId by rememberSaveable { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    Column(screenModifier, Arrangement.spacedBy(12.dp)) {
        Text(if (reconnect) "Reconnect a device" else "Connect this phone", style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(apiKey, { apiKey = it }, Modifier.fillMaxWidth(), label = { Text("API key") }, singleLine = true)
        if (reconnect) {
            OutlinedTextField(deviceId, { deviceId = it }, Modifier.fillMaxWidth(), label = { Text("Device ID") }, singleLine = true)
        }
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Button(
            onClick = {
                scope.launch {
                    try {
                        // takeIf yields null outside reconnect mode, which selects registration.
                        connectDevice(context, apiKey.trim(), deviceId.trim().takeIf { reconnect })
                        // Called only after connectDevice returns without throwing.
                        onConnected()
                    } catch (failure: Exception) {
                        // Shows the thrown message, falling back to the exception's text when it
                        // has none.
                        error = failure.message ?: failure.toString()
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("Connect") }
        TextButton(onClick = onBack) { Text("Back") }
    }
}

@Composable
fun SetupCompleteScreen(onOpenDashboard: () -> Unit) {
    val context = LocalContext.current
    val clipboard = LocalClipboardManager.current
    // Read once on entry; connectDevice's apply has already put the id in memory.
    val deviceId = remember { SharedPreferenceHelper.getSharedPreferenceString(context, "DEVICE_ID", "") ?: "" }
    Column(screenModifier, Arrangement.spacedBy(12.dp, Alignment.CenterVertically), Alignment.CenterHorizontally) {
        Text("Setup complete", style = MaterialTheme.typography.headlineMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Device ID: $deviceId")
            IconButton(
                onClick = { clipboard.setText(AnnotatedString(deviceId)) },
                content = SetupCompleteScreenContent.copyIcon,
            )
            shareSetupButton()
        }
        // MainActivity passes a callback that switches to the in-app events screen.
        Button(onClick = onOpenDashboard, modifier = Modifier.fillMaxWidth()) { OpenAppDashboardButtonContent() }
        OutlinedButton(onClick = { openUri(context, WEB_DASHBOARD_URL) }, modifier = Modifier.fillMaxWidth()) {
            OpenWebDashboardButtonContent()
        }
        TextButton(onClick = { openUri(context, QUICKSTART_URL) }) { QuickstartGuideButtonContent() }
        TextButton(onClick = { openUri(context, SOURCE_URL) }) { StarOnGitHubButtonContent() }
    }
}
