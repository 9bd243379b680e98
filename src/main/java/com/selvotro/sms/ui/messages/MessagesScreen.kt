/*
 * Shows the device log as an events list backed by MessagesViewModel, whose entries is DeviceLog's
 * shared StateFlow and whose refresh runs loadDeviceLog on the IO dispatcher. The list reverses
 * that flow's oldest-first order, so the newest event is at the top. A top-bar menu shares a
 * plain-text diagnostics report of the stored device id, the default SMS SIM and the full log.
 */
package com.selvotro.sms.ui.messages

import android.app.Application
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.gson.Gson
import com.selvotro.sms.helpers.DeviceLog
import com.selvotro.sms.helpers.LogEntry
import com.selvotro.sms.helpers.SharedPreferenceHelper
import com.selvotro.sms.helpers.SimLookup
import com.selvotro.sms.helpers.shareText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** How the events list and the diagnostics show an entry's time. */
internal val eventTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

class MessagesViewModel(application: Application) : AndroidViewModel(application) {
    /** The device log as last loaded, oldest first. */
    val entries: StateFlow<List<LogEntry>> = DeviceLog.entries

    init {
        // Runs on each creation, including the fresh view model made after MainActivity clears its
        // store.
        refresh()
    }

    fun refresh() {
        // Launched in viewModelScope, so the job is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.IO) { loadDeviceLog(getApplication()) }
    }
}

/** Shares the device id, the default SMS SIM and the device log through the share sheet. */
internal fun shareDiagnostics(context: Context) {
    val deviceId = SharedPreferenceHelper.getSharedPreferenceString(context, "DEVICE_ID", "")
    val sim = Gson().toJson(SimLookup.describe(context, SimLookup.defaultSmsSubscriptionId()))
    // DeviceLog.load also pushes the fresh log into entries, so sharing refreshes the visible list
    // as well. Each line holds the time, the event, the SMS id or -, and the detail, for example
    // ... SMS_RECEIVED - from 12345.
    val log = DeviceLog.load(context).joinToString("\n") {
        "${eventTimeFormat.format(Date(it.timeMs))} ${it.event} ${it.smsId ?: "-"} ${it.detail}"
    }
    // The device line, the SIM as JSON, a blank line, then the log lines.
    shareText(context, "Device ID: $deviceId\nDefault SMS SIM: $sim\n\n$log")
}

/** The device log, newest first, with refresh and a menu to share diagnostics. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MessagesScreen(viewModel: MessagesViewModel = viewModel()) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Plain remember, so the menu starts closed after recreation.
    val menuOpen = remember { mutableStateOf(false) }
    // asReversed is a reversed view, not a copy; a new list from the flow recomposes the screen.
    val entries = viewModel.entries.collectAsState().value.asReversed()
    Column {
        TopAppBar(
            title = { Text("Events") },
            actions = {
                IconButton(onClick = RefreshMessagesAction(viewModel)) {
                    Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                }
                IconButton(onClick = OpenMenuAction(menuOpen)) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Menu")
                }
                DropdownMenu(expanded = menuOpen.value, onDismissRequest = CloseMenuAction(menuOpen)) {
                    DropdownMenuItem(
                        text = { Text("Share diagnostics") },
                        onClick = ShareDiagnosticsMenuAction(scope, menuOpen, context),
                    )
                }
            },
        )
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
            // Items are addressed by index into the reversed list, so index 0 is the newest entry.
            items(entries.size, contentType = EventsListContentType(EventsListDefaultContentType, entries)) {
                EventsListItemContent(entries)(this, it)
            }
        }
    }
}
