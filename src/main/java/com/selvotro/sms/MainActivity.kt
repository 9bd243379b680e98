/*
 * Picks the first screen from the stored credentials, then drives every screen through one
 * saveable enum that the callbacks passed into each screen composable switch. On creation it
 * restarts polling if the phone is set up and the gateway is enabled. Disconnecting from settings
 * clears the activity's view models and returns to the welcome screen.
 */
package com.selvotro.sms

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.services.SmsPollService
import com.selvotro.sms.ui.messages.MessagesScreen
import com.selvotro.sms.ui.onboarding.screens.DeviceSetupScreen
import com.selvotro.sms.ui.onboarding.screens.PermissionsScreen
import com.selvotro.sms.ui.onboarding.screens.SetupCompleteScreen
import com.selvotro.sms.ui.onboarding.screens.WelcomeScreen
import com.selvotro.sms.ui.settings.SettingsScreen

private enum class Screen { WELCOME, PERMISSIONS, SETUP, RECONNECT, COMPLETE, EVENTS, SETTINGS }

/** Onboarding until the phone holds a device id and API key, then the events and settings screens. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both keys must be non-empty; a missing key reads as the empty default, so a half-stored
        // setup counts as not set up.
        val setUp = listOf("DEVICE_ID", "API_KEY").all { !SharedPreferenceHelper.getSharedPreferenceString(this, it, "").isNullOrEmpty() }
        // GATEWAY_ENABLED defaults to false, so polling restarts only after connectDevice or
        // settings have turned it on.
        if (setUp && SharedPreferenceHelper.getSharedPreferenceBoolean(this, "GATEWAY_ENABLED", false)) {
            SmsPollService.start(applicationContext)
        }
        setContent {
            MaterialTheme {
                Surface {
                    // The initial value applies only on first composition; rememberSaveable keeps
                    // the current screen across activity recreation.
                    var screen by rememberSaveable { mutableStateOf(if (setUp) Screen.EVENTS else Screen.WELCOME) }
                    when (screen) {
                        // The first callback starts a fresh setup through permissions; the second
                        // goes straight to reconnecting an existing device.
                        Screen.WELCOME -> WelcomeScreen({ screen = Screen.PERMISSIONS }, { screen = Screen.RECONNECT })
                        Screen.PERMISSIONS -> PermissionsScreen({ screen = Screen.WELCOME }, { screen = Screen.SETUP })
                        // Both setup modes share one screen, and the flag adds the device ID
                        // field; back returns to the welcome screen from either mode.
                        Screen.SETUP, Screen.RECONNECT ->
                            DeviceSetupScreen(screen == Screen.RECONNECT, { screen = Screen.WELCOME }, { screen = Screen.COMPLETE })
                        Screen.COMPLETE -> SetupCompleteScreen { screen = Screen.EVENTS }
                        Screen.EVENTS, Screen.SETTINGS -> MainScreens(screen, { screen = it }) {
                            // Clearing the store discards MessagesViewModel, so the next events
                            // visit creates a new one, which loads the log again.
                            viewModelStore.clear()
                            screen = Screen.WELCOME
                        }
                    }
                }
            }
        }
    }
}

/** The events and settings screens, one tab apart. */
@Composable
private fun MainScreens(screen: Screen, onSelect: (Screen) -> Unit, onDisconnected: () -> Unit) {
    Column {
        // The tab index follows the screen: EVENTS gives 0, SETTINGS gives 1.
        TabRow(selectedTabIndex = if (screen == Screen.EVENTS) 0 else 1) {
            Tab(screen == Screen.EVENTS, { onSelect(Screen.EVENTS) }, text = { Text("Events") })
            Tab(screen == Screen.SETTINGS, { onSelect(Screen.SETTINGS) }, text = { Text("Settings") })
        }
        if (screen == Screen.EVENTS) MessagesScreen() else SettingsScreen(onDisconnected)
    }
}
