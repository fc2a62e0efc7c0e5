package com.sydetia.soma.ui.journal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.data.network.dto.IllnessDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.data.network.dto.MedicationReminderIn
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaWarning
import java.time.LocalDate

/**
 * Lowercase three-letter keys; typed days are filtered against this set, and it is the default
 * selection for a new reminder.
 */
private val ALL_DAYS: Set<String> = setOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")

@Composable
private fun ReminderCard(dto: MedicationReminderDto, model: JournalViewModel) {
    SomaCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(dto.medication_name, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                // Time (HH:MM), dosage notes and days, skipping the parts that are missing
                val subtitle = listOfNotNull(dto.reminder_time.take(5), dto.dosage_notes, formatDays(dto.days_of_week)).joinToString(" · ")
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
            }
            // is_active arrives as an integer, and only 1 shows the switch as on.
            Switch(checked = dto.is_active == 1, onCheckedChange = { model.toggleReminder(dto.id, it) }, colors = SwitchDefaults.colors(checkedTrackColor = somaBordeaux))
            IconButton(onClick = { model.deleteReminder(dto.id) }) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = somaWarning)
            }
        }
    }
}

@Composable
private fun MaladieTab(model: JournalViewModel) {
    val illnessesList by model.illnesses.collectAsState()
    val remindersList by model.reminders.collectAsState()
    var illnessTitle by remember { mutableStateOf("") }
    // Defaults to today's ISO date, e.g. "2024-03-05", matching the YYYY-MM-DD hint.
    var illnessStartedOn by remember { mutableStateOf(LocalDate.now().toString()) }
    var reminderMedicationName by remember { mutableStateOf("") }
    var reminderTime by remember { mutableStateOf("") }
    var reminderDosageNotes by remember { mutableStateOf("") }
    var reminderDayInput by remember { mutableStateOf("") }
    var reminderIllnessName by remember { mutableStateOf("") }
    var reminderIllnessId by remember { mutableStateOf("") }
    // Until the days field is edited, a new reminder covers every day.
    var reminderDaysOfWeek by remember { mutableStateOf(ALL_DAYS) }
    var selectedIllnessDto by remember { mutableStateOf<IllnessDto?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item { CareSectionRow("Active illnesses") }
        // Keyed by id so rows keep their identity when the list changes order or an item is
        // removed.
        items(illnessesList, key = { it.id }) { illness ->
            SomaCard {
                // Tapping an illness links it to the next reminder
                Row(modifier = Modifier.fillMaxWidth().clickable { selectedIllnessDto = illness }, verticalAlignment = Alignment.CenterVertically) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text(illness.title, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                        // The start line is shown only when the illness has a start date.
                        illness.started_on?.let { Spacer(Modifier.height(2.dp)); Text("Started $it", style = MaterialTheme.typography.bodyMedium, color = somaTextBody) }
                    }
                    IconButton(onClick = { model.deleteIllness(illness.id) }) {
                        Icon(Icons.Filled.Delete, contentDescription = "Remove", tint = somaWarning)
                    }
                }
            }
        }
        item {
            SomaCard {
                OutlinedTextField(value = illnessTitle, onValueChange = { illnessTitle = it }, label = { Text("Illness name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = illnessStartedOn, onValueChange = { illnessStartedOn = it }, label = { Text("Started on (YYYY-MM-DD, optional)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // A blank title creates nothing, but both fields still reset. A blank start date
                // is sent as null rather than an empty string.
                PrimaryPillButton("Mark active", onClick = {
                    if (illnessTitle.isNotBlank()) model.createIllness(illnessTitle.trim(), illnessStartedOn.ifBlank { null })
                    illnessTitle = ""; illnessStartedOn = LocalDate.now().toString()
                }, modifier = Modifier.fillMaxWidth())
            }
        }

        item { Spacer(Modifier.height(6.dp)) }
        item { CareSectionRow("Medication reminders") }
        // Keyed by id so a switch or delete stays bound to its own reminder after the list
        // updates.
        items(remindersList, key = { it.id }) { reminder ->
            ReminderCard(reminder, model)
        }
        item {
            SomaCard {
                OutlinedTextField(value = reminderMedicationName, onValueChange = { reminderMedicationName = it }, label = { Text("Medication name") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = reminderTime, onValueChange = { reminderTime = it }, label = { Text("Time (HH:MM)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = reminderDosageNotes, onValueChange = { reminderDosageNotes = it }, label = { Text("Notes (optional)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // Each edit rebuilds the day set from the whole field. Entries are trimmed,
                // lowercased and kept only if they are in ALL_DAYS. Duplicates collapse and the
                // order of first appearance is kept, so "Tue, MON,xyz,tue" gives {tue, mon}. Input
                // with no recognised day, including a cleared field, gives an empty set rather
                // than ALL_DAYS.
                OutlinedTextField(value = reminderDayInput, onValueChange = {
                    reminderDayInput = it
                    // Keep only known day keys from the comma-separated input
                    reminderDaysOfWeek = it.split(',').map { day -> day.trim().lowercase() }.filter { day -> day in ALL_DAYS }.toSet()
                }, label = { Text("Days of week (e.g. mon,tue,wed)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = reminderIllnessName, onValueChange = { reminderIllnessName = it }, label = { Text("Illness name (optional)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                OutlinedTextField(value = reminderIllnessId, onValueChange = { reminderIllnessId = it }, label = { Text("Illness ID (optional)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                // A tapped illness card takes priority for illness_id; the typed ID is used only
                // when no card is selected. After sending, every field is cleared, the days go
                // back to ALL_DAYS and the selection is dropped, so nothing carries into the next
                // reminder.
                PrimaryPillButton("Add reminder", onClick = {
                    model.createReminder(MedicationReminderIn(
                        medication_name = reminderMedicationName.trim(),
                        reminder_time = reminderTime.trim(),
                        dosage_notes = reminderDosageNotes.ifBlank { null },
                        days_of_week = reminderDaysOfWeek.joinToString(","),
                        illness_id = selectedIllnessDto?.id?.toString() ?: reminderIllnessId.ifBlank { null },
                        illness_name = reminderIllnessName.ifBlank { null },
                        is_active = true,
                    ))
                    reminderMedicationName = ""; reminderTime = ""; reminderDosageNotes = ""; reminderDayInput = ""; reminderIllnessName = ""; reminderIllnessId = ""
                    reminderDaysOfWeek = ALL_DAYS; selectedIllnessDto = null
                })
            }
        }
    }
}
