/*
 * Draws the settings screen from the view model's state flow and sends every control change back
 * to that view model. Callbacks are passed as small function objects built from the view model or
 * from remembered state, such as SettingsScreenClipboardOnClick. Those built from the State rather
 * than from a snapshot read the current value when they fire. Two remembered flags choose which
 * dialog, rename or disconnect, is drawn over the scrolling column. The rename text is held
 * locally until Save hands it to the view model.
 */
package com.selvotro.sms.ui.settings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

/** Puts the device id current at click time on the clipboard. */
internal class SettingsScreenClipboardOnClick(
    private val clipboard: ClipboardManager,
    private val state: State<SettingsState>,
) : () -> Unit {
    /**
     * Reads state.value at click time, not when the object is built, so a copy after a state
     * change still gets the current id.
     */
    override fun invoke() {
        clipboard.setText(AnnotatedString(state.value.deviceId))
    }
}

/** The preferred SIM menu: "Default" (-1) or one of the active SIMs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SimSelectionRow(selected: Int, sims: List<SimOption>, onSelect: (Int) -> Unit) {
    // Whether the menu is open; it is remembered across recompositions, so it survives state
    // updates from the view model.
    val expanded = remember { mutableStateOf(false) }
    // Null when no SIM has the selected id, which covers -1 and a preferred SIM that is no longer
    // active, so the field falls back to "Default". Example: sims = [(3, "Work SIM")] and selected
    // = 3 give "Work SIM · ID: 3".
    val label = sims.firstOrNull { it.subscriptionId == selected }?.let { it.displayName + " · ID: " + it.subscriptionId }
    ExposedDropdownMenuBox(
        expanded = expanded.value,
        onExpandedChange = { expanded.value = it },
        modifier = Modifier.padding(horizontal = 16.dp),
    ) {
        // The field is read-only and only anchors the menu; typing is ignored, so the only way to
        // change the value is to pick a menu entry.
        OutlinedTextField(
            value = label ?: "Default",
            onValueChange = SimSelectionRowIgnoreSelect,
            readOnly = true,
            label = { Text("Preferred SIM") },
            trailingIcon = { SimSelectionRowTrailingIcon(expanded)() },
            modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth(),
        )
        // The menu body is a function object built from onSelect, expanded and sims, and it is
        // applied to the menu's own scope through this.
        ExposedDropdownMenu(expanded = expanded.value, onDismissRequest = SimSelectionRowDismiss(expanded)) {
            SimSelectionRowMenuContent(onSelect, expanded, sims)(this)
        }
    }
}

/**
 * Takes a callback to run after a confirmed disconnect; by default the view model comes from
 * viewModel(), which keeps it across recompositions.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onDisconnected: () -> Unit, viewModel: SettingsViewModel = viewModel()) {
    // The State object itself goes to callbacks that must see later values; settings is only the
    // snapshot used to build this composition.
    val state = viewModel.state.collectAsState()
    val settings = state.value
    // Holds the rename dialog's text apart from the view model, so typing changes nothing stored
    // until Save is pressed.
    val editedDeviceName = remember { mutableStateOf("") }
    val showDeviceNameDialog = remember { mutableStateOf(false) }
    val showDisconnectDialog = remember { mutableStateOf(false) }
    val clipboard = LocalClipboardManager.current
    // Scrolls so that every row, including Disconnect, stays reachable on short screens.
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TopAppBar(title = { Text("Settings") })
        ListItem(
            headlineContent = { Text("Gateway") },
            trailingContent = { Switch(settings.gatewayEnabled, SettingsScreenGatewayToggle(viewModel)) },
        )
        ListItem(
            headlineContent = { Text("Receive SMS") },
            trailingContent = { Switch(settings.receiveSmsEnabled, SettingsScreenReceiveSmsToggle(viewModel)) },
        )
        // A stored preferredSim of -1 matches no SIM, so this row shows "Default".
        SimSelectionRow(settings.preferredSim, settings.sims, SettingsScreenPreferredSimChange(viewModel))
        // Unlike the other rows, this one passes the State itself, so its trailing content and its
        // click handler read current values.
        ListItem(
            headlineContent = { Text("Device name") },
            supportingContent = { Text(settings.deviceName) },
            trailingContent = { SettingsScreenChevronOrProgress(state)() },
            modifier = Modifier.clickable(onClick = SettingsScreenEditDeviceNameClick(state, editedDeviceName, showDeviceNameDialog)),
        )
        ListItem(
            headlineContent = { Text("Device ID") },
            supportingContent = { Text(settings.deviceId) },
            trailingContent = { SettingsScreenClipboardButton(clipboard, state)() },
        )
        // Only raises the confirmation flag; nothing is cleared until the dialog is confirmed.
        TextButton(onClick = SettingsScreenShowDisconnectClick(showDisconnectDialog), modifier = Modifier.padding(8.dp)) {
            Text("Disconnect")
        }
    }
    // The dialogs sit outside the Column, so they are drawn only while their flag is true and do
    // not scroll with the rows.
    if (showDeviceNameDialog.value) {
        AlertDialog(
            onDismissRequest = SettingsScreenDismissDeviceNameClick(showDeviceNameDialog),
            title = { Text("Device name") },
            text = {
                OutlinedTextField(editedDeviceName.value, SettingsScreenDeviceNameChange(editedDeviceName), singleLine = true)
            },
            confirmButton = {
                TextButton(onClick = SettingsScreenSaveDeviceNameClick(viewModel, editedDeviceName, showDeviceNameDialog)) { Text("Save") }
            },
            dismissButton = {
                TextButton(onClick = SettingsScreenDismissDeviceNameClick(showDeviceNameDialog)) { Text("Cancel") }
            },
        )
    }
    // The confirm button calls disconnect first and then onDisconnected, so credentials are
    // already cleared when the caller reacts. Dismissing the dialog only hides it.
    if (showDisconnectDialog.value) {
        AlertDialog(
            onDismissRequest = { showDisconnectDialog.value = false },
            title = { Text("Disconnect this phone?") },
            confirmButton = {
                TextButton(onClick = { viewModel.disconnect(); onDisconnected() }) { Text("Disconnect") }
            },
        )
    }
}
