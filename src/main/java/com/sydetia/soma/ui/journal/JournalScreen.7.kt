package com.sydetia.soma.ui.journal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaDotInactive
import com.sydetia.soma.ui.theme.somaDotInactiveBorder
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextMuted

@Composable
private fun DaysOfWeekSelector(selected: Set<String>, onToggle: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The caller owns the selection and updates it through onToggle.
        WEEK_DAYS.forEach { (token, label) ->
            val active = token in selected
            // Each day takes an equal share of the row. The clip comes before background and
            // clickable so the fill and ripple stay circular. Only inactive days get the outline.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(38.dp)
                    .clip(CircleShape)
                    .background(if (active) somaNavy else somaDotInactive)
                    .then(
                        if (!active)
                            Modifier.border(BorderStroke(1.dp, somaDotInactiveBorder), CircleShape)
                        else Modifier
                    )
                    .clickable { onToggle(token) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    color = if (active) somaCream else somaTextMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Output follows the order of the input tokens, not week order; duplicates repeat and unknown
 * tokens are dropped, so "x, y" lists the labels for "x" and "y" only if both are known.
 */
private fun formatDays(csv: String): String {
    // Trimming lets both "a,b" and "a, b" match the same keys.
    val tokens = csv.split(",").map { it.trim() }
    return tokens.mapNotNull { WEEK_DAY_LABELS[it] }.joinToString(", ")
}

@Composable
private fun ReminderCard(dto: MedicationReminderDto, model: JournalViewModel) {
    SomaCard {
        reminderCardContent(dto, model)
    }
}
