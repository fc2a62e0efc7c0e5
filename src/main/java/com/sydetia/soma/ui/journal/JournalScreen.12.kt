package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.MedicationReminderCreateSingleDto
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaGlassBorder
import com.sydetia.soma.ui.theme.somaGold
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextMuted

@Composable
private fun IllnessCard(
    model: JournalViewModel,
    item: IllnessLogDto,
) {
    SomaCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.illness_name, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                // A null end_date means the illness is still ongoing and shows "→ en cours".
                // Otherwise the end date follows the start date after the arrow.
                val end = item.end_date?.let { " → $it" } ?: " → en cours"
                Text("${item.start_date}$end", style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
                // Null notes and whitespace-only notes both show no notes line.
                item.notes?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = somaTextMuted, modifier = Modifier.padding(top = 4.dp))
                }
            }
            // Deletes at once, with no confirmation step.
            IconButton(onClick = { model.deleteIllness(item.id) }) {
                Icon(Icons.Outlined.Delete, contentDescription = "Supprimer la maladie", tint = somaTextMuted)
            }
        }
    }
}

@Composable
private fun PsychoTab(model: JournalViewModel) {
    val reminders by model.reminders.collectAsState()
    var label by remember { mutableStateOf("") }
    var medName by remember { mutableStateOf("") }
    var medDose by remember { mutableStateOf("") }
    var timeInput by remember { mutableStateOf("") }
    // The form starts with every day chosen. It returns to ALL_DAYS after each submission.
    var selectedDays by remember { mutableStateOf(ALL_DAYS) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // contentPadding sets no top inset, so this spacer provides the top gap above the form.
        item { Spacer(Modifier.height(6.dp)) }
        item {
            GlassCard {
                Text("Nouveau rappel", style = MaterialTheme.typography.titleMedium, color = somaNavy)
                SomaInput(
                    value = label,
                    onValueChange = { label = it },
                    label = "Libellé (ex: Méditation)",
                    placeholder = "Méditation",
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Sentences,
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                )
                SomaInput(
                    value = medName,
                    onValueChange = { medName = it },
                    label = "Nom du médicament (optionnel)",
                    placeholder = "Bisoprolol",
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Sentences,
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                )
                SomaInput(
                    value = medDose,
                    onValueChange = { medDose = it },
                    label = "Dosage (optionnel)",
                    placeholder = "5mg",
                    keyboardType = KeyboardType.Text,
                    capitalization = KeyboardCapitalization.Sentences,
                    modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
                )
                TwelveHourTimePicker(
                    value = timeInput,
                    onValueChange = { timeInput = it },
                    modifier = Modifier.padding(top = 10.dp),
                )

                Text(
                    "Jours de la semaine",
                    style = MaterialTheme.typography.labelMedium,
                    color = somaTextBody,
                    modifier = Modifier.padding(top = 12.dp, bottom = 6.dp),
                )
                // "Chaque jour" counts as selected whenever the set equals ALL_DAYS, including
                // after every day chip has been tapped back on one by one. Tapping it resets the
                // set to ALL_DAYS rather than toggling it.
                val allSelected = selectedDays == ALL_DAYS
                FilterChip(
                    selected = allSelected,
                    onClick = { selectedDays = ALL_DAYS },
                    label = {
                        Text(
                            "Chaque jour",
                            style = MaterialTheme.typography.labelMedium,
                            color = if (allSelected) Color.Black else somaTextMuted,
                        )
                    },
                    shape = RoundedCornerShape(999.dp),
                    colors = FilterChipDefaults.filterChipColors(
                        selectedContainerColor = somaGold,
                        selectedLabelColor = Color.Black,
                        containerColor = somaNavy.copy(alpha = 0.5f),
                        labelColor = somaTextMuted,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        borderColor = somaGlassBorder,
                        enabled = true,
                        selected = allSelected,
                        borderWidth = 1.dp,
                    ),
                )
                FlowRow(
                    modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    DAY_OPTIONS.forEach { (key, day) ->
                        val sel = key in selectedDays
                        FilterChip(
                            selected = sel,
                            onClick = { selectedDays = if (sel) selectedDays - key else selectedDays + key },
                            label = {
                                Text(
                                    day,
                                    style = MaterialTheme.typography.labelSmall,
                                    color = if (sel) Color.Black else somaTextMuted,
                                )
                            },
                            shape = RoundedCornerShape(999.dp),
                            colors = FilterChipDefaults.filterChipColors(
                                selectedContainerColor = somaGold,
                                selectedLabelColor = Color.Black,
                                containerColor = somaNavy.copy(alpha = 0.5f),
                                labelColor = somaTextMuted,
                            ),
                            border = FilterChipDefaults.filterChipBorder(
                                borderColor = somaGlassBorder,
                                enabled = true,
                                selected = sel,
                                borderWidth = 1.dp,
                            ),
                        )
                    }
                }

                // Does nothing when the label or time is blank, and gives no message. The payload
                // is built from the current field values before the form is reset, so clearing the
                // fields never changes what is sent. An optional field that is blank after
                // trimming is sent as null. The single reminder goes in a one-element list.
                PrimaryButton(
                    onClick = {
                        if (label.isBlank() || timeInput.isBlank()) return@PrimaryButton
                        val items = listOf(
                            MedicationReminderCreateSingleDto(
                                category = "psycho",
                                label = label.trim(),
                                medication_name = medName.trim().takeIf { it.isNotBlank() },
                                dosage = medDose.trim().takeIf { it.isNotBlank() },
                                time = timeInput.trim(),
                                days_of_week = selectedDays.toList(),
                            )
                        )
                        label = ""; medName = ""; medDose = ""; timeInput = ""; selectedDays = ALL_DAYS
                        model.createReminder(items)
                    },
                    modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                ) { Text("Ajouter") }
            }
        }
        item { SectionTitle("Mes rappels psychologiques") }
        when (val s = reminders) {
            is UiState.Loading -> item { SomaLoader() }
            is UiState.Error -> item {
                ErrorBanner(s.message, modifier = Modifier.padding(top = 8.dp))
            }
            is UiState.Success -> {
                // Only reminders with the same "psycho" category that this form sends are listed.
                // Reminders of other categories in the same state are hidden here.
                val list = s.data.filter { it.category == "psycho" }
                // Items are placed by position with no stable key. After a delete, the cards below
                // shift to the indexes above them.
                items(list.size) { index ->
                    val r = list[index]
                    GlassCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(
                                    r.label,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = somaNavy,
                                    modifier = Modifier.padding(bottom = 2.dp),
                                )
                                // The stored time must parse as an ISO local time, or
                                // LocalTime.parse throws while this item is drawn. It is always
                                // shown in 24-hour form, whatever the picker used, so "14:30:00"
                                // shows as "14:30".
                                Text(
                                    java.time.LocalTime.parse(r.time)
                                        .format(java.time.format.DateTimeFormatter.ofPattern("HH:mm")),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = somaTextBody,
                                )
                                // The line appears when either value has text. listOfNotNull drops
                                // only nulls, so a blank but non-null value still joins in, and
                                // "Bisoprolol" with "5mg" gives "Bisoprolol 5mg".
                                if (!r.medication_name.isNullOrBlank() || !r.dosage.isNullOrBlank()) {
                                    Text(
                                        listOfNotNull(r.medication_name, r.dosage).joinToString(" "),
                                        style = MaterialTheme.typography.bodySmall,
                                        color = somaTextMuted,
                                        modifier = Modifier.padding(top = 1.dp),
                                    )
                                }
                                DaysLabel(r.days_of_week, Modifier.padding(top = 4.dp))
                                NextOccurrenceLabel(r.next_occurrence_at, Modifier.padding(top = 2.dp))
                            }
                            // Deletes at once, with no confirmation step. The id comes from the
                            // filtered list, so it always belongs to a psycho reminder.
                            IconButton(onClick = { model.deleteReminder(r.id) }) {
                                Icon(Icons.Outlined.Delete, contentDescription = "Supprimer", tint = somaTextMuted)
                            }
                        }
                    }
                }
            }
        }
    }
}
