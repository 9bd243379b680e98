package com.selvotro.sms.helpers

import android.content.Context
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import java.io.File

/** One event of the device log; [timeMs] is milliseconds since the epoch. */
data class LogEntry(
    val event: String,
    val timeMs: Long,
    val smsId: String?,
    val detail: String,
)

/** The device's event log, kept as JSON in the app's files across restarts. */
object DeviceLog {
    private const val FILE_NAME = "device_log.json"

    private val loaded = MutableStateFlow<List<LogEntry>>(emptyList())

    /** The log as last loaded, oldest first. */
    val entries: StateFlow<List<LogEntry>> = loaded

    /** Reads the stored log into [entries] and returns it. */
    @Synchronized
    fun load(context: Context): List<LogEntry> = read(context).also { loaded.value = it }

    /** Stores one more entry, stamped now; [entries] shows it after the next [load]. */
    @Synchronized
    fun add(context: Context, event: String, smsId: String?, detail: String) {
        val all = read(context) + LogEntry(event, System.currentTimeMillis(), smsId, detail)
        File(context.filesDir, FILE_NAME).writeText(Gson().toJson(all))
    }

    private fun read(context: Context): List<LogEntry> {
        val file = File(context.filesDir, FILE_NAME)
        return if (file.exists()) Gson().fromJson(file.readText(), Array<LogEntry>::class.java).toList() else emptyList()
    }
}
