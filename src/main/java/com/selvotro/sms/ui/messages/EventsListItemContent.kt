/*
 * Draws one row of the events list for a lazy list, using the row index to pick an entry from the
 * supplied list. Each row shows the event name and its formatted time on one line, an optional
 * subtitle below them, and then a divider. The index must fall within the list bounds, or the
 * lookup throws.
 */
package com.selvotro.sms.ui.messages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.selvotro.sms.helpers.LogEntry
import java.util.Date

internal class EventsListItemContent(
    private val items: List<LogEntry>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
            Column(
              modifier =
                  Modifier.fillMaxWidth().padding(
                    vertical = 4.dp,
                  ),
              verticalArrangement = Arrangement.Top,
              horizontalAlignment = Alignment.Start,
            ) {
              Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
              ) {
                // Underscores in the event name become spaces, so "SMS_SENT" displays as "SMS
                // SENT".
                Text(
                  text = entry.event.replace('_', ' '),
                  style = MaterialTheme.typography.bodyMedium,
                  fontWeight = FontWeight.SemiBold,
                )
                // The entry time, in epoch milliseconds, is wrapped in a Date and formatted by
                // eventTimeFormat, then drawn in the muted variant colour.
                Text(
                  text = eventTimeFormat.format(Date(entry.timeMs)),
                  style = MaterialTheme.typography.labelSmall,
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
              }

              // Shortened SMS id and non-blank detail, shown on one line
              val subtitle = listOfNotNull(
                entry.smsId?.let { id -> "id …${id.takeLast(6)}" },
                entry.detail.ifBlank { null },
              )
              // With no SMS id and a blank detail, the list is empty and no subtitle line is
              // drawn. An id of "abcdef123456" with detail "ok" shows "id …123456 · ok".
              if (subtitle.isNotEmpty()) {
                Text(
                  text = subtitle.joinToString(" · "),
                  style = MaterialTheme.typography.bodySmall,
                  color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
              }
            }

            // The divider sits outside the Column, so the column's vertical padding does not apply
            // to it.
            Divider()
    }
}
