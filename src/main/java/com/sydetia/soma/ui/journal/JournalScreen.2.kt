package com.sydetia.soma.ui.journal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.somaCorpsInactiveText
import com.sydetia.soma.ui.theme.somaCorpsTrackBg
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextMuted
import java.time.LocalDate
import java.util.Locale

/**
 * Highlights the tab whose key equals selected; if selected matches no key, no tab is highlighted.
 */
@Composable
private fun JournalTabRow(selected: String, onTab: (String) -> Unit) {
    // Clip and background come before horizontalScroll so the pill track stays fixed while the
    // tabs scroll inside it; the trailing padding insets the scrolled content.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 14.dp)
            .clip(RoundedCornerShape(99.dp))
            .background(somaCorpsTrackBg)
            .horizontalScroll(rememberScrollState())
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // onTab receives the key, not the label, so selected must hold keys.
        JOURNAL_TABS.forEach { (key, label) ->
            val isActive = key == selected
            // Clip comes before background and clickable so the fill and ripple stay within the
            // pill; the padding after clickable keeps the padded area tappable.
            Text(
                text = label,
                modifier = Modifier
                    .clip(RoundedCornerShape(99.dp))
                    .background(
                        if (isActive) MaterialTheme.colorScheme.surface else Color.Transparent
                    )
                    .clickable { onTab(key) }
                    .padding(horizontal = 16.dp, vertical = 9.dp),
                style = MaterialTheme.typography.bodyMedium,
                // Navy label on the active tab, muted text otherwise.
                color = if (isActive) somaNavy else somaCorpsInactiveText,
                textAlign = TextAlign.Center,
            )
        }
    }
}

@Composable
private fun WeekStrip(selected: LocalDate, onPick: (LocalDate) -> Unit) {
    // Show the 7 days of the selected day's week, starting on Monday.
    val monday = selected.minusDays((selected.dayOfWeek.value - 1).toLong())
    // dayOfWeek.value runs from 1 (Monday) to 7 (Sunday), so a Thursday steps back 3 days.
    // LocalDate handles month and year ends, so selected is always one of the 7 cells.
    val days = (0 until 7).map { monday.plusDays(it.toLong()) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        days.forEach { day ->
            val isSelected = day == selected
            // Equal weights split the row into seven cells of the same width.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        if (isSelected) somaNavy else MaterialTheme.colorScheme.surface
                    )
                    .clickable { onPick(day) }
                    .padding(horizontal = 0.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Labels are always French, whatever the device locale; take(3) turns "lun." into
                // "LUN".
                Text(
                    text = day.dayOfWeek
                        .getDisplayName(java.time.format.TextStyle.SHORT, Locale.FRENCH)
                        .take(3)
                        .uppercase(),
                    style = MaterialTheme.typography.bodySmall,
                    color = somaTextMuted,
                )
                Text(
                    text = day.dayOfMonth.toString(),
                    modifier = Modifier.padding(top = 2.dp),
                    style = MaterialTheme.typography.titleLarge,
                    color = if (isSelected) somaCream else somaNavy,
                )
            }
        }
    }
}
