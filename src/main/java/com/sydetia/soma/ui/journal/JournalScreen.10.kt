package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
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
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard

@Composable
fun MaladieTab(vm: JournalViewModel) {
    val illnessState by vm.illnessLogs.collectAsState()

    var treatmentText by remember { mutableStateOf("") }
    var reminderText by remember { mutableStateOf("") }
    var reminderHour by remember { mutableStateOf("") }
    var reminderMinute by remember { mutableStateOf("") }
    var selectedDays by remember { mutableStateOf(setOf<String>()) }
    // Null means the reminder is not linked to any episode.
    var selectedEpisodeId by remember { mutableStateOf<Long?>(null) }

    // Copied to a local val so the `is` checks below can smart-cast it; a delegated property
    // cannot be smart-cast.
    val state = illnessState
    LazyScrollColumn {
        if (state is UiState.Error) {
            item { ErrorBanner(state.message) }
        }
        if (state is UiState.Success) {
            // Only Success lists episode cards. Any other state, such as loading, shows just the
            // form below.
            items(state.data.size) { index ->
                IllnessCard(state.data[index], vm)
            }
        }
        item {
            SomaCard {
                SectionLabel("Traitement & rappel")
                OutlinedTextField(
                    value = treatmentText,
                    onValueChange = { treatmentText = it },
                    label = { Text("Treatment") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = reminderText,
                    onValueChange = { reminderText = it },
                    label = { Text("Reminder") },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Keep at most two digits for the hour and minute fields
                    OutlinedTextField(
                        value = reminderHour,
                        onValueChange = { reminderHour = it.filter(Char::isDigit).take(2) },
                        label = { Text("Hour") },
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = reminderMinute,
                        onValueChange = { reminderMinute = it.filter(Char::isDigit).take(2) },
                        label = { Text("Minute") },
                        modifier = Modifier.weight(1f),
                    )
                }
                SectionLabel("Jours")
                // Tapping a day adds it if absent and removes it if present. The set never holds
                // duplicates.
                DaysOfWeekSelector(
                    selectedDays = selectedDays,
                    onToggle = { day ->
                        selectedDays = if (day in selectedDays) selectedDays - day else selectedDays + day
                    },
                )
                // With no episodes loaded, the linking section is hidden and selectedEpisodeId
                // stays null.
                val episodes = (illnessState as? UiState.Success)?.data.orEmpty()
                if (episodes.isNotEmpty()) {
                    SectionLabel("Lier à un épisode (optionnel)")
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Tapping the chip that is already selected clears it, so at most one
                        // episode is linked at a time.
                        episodes.forEach { ep ->
                            SomaChipOption(
                                text = "${ep.label ?: "Episode"} · ${ep.startedOn ?: "-"}",
                                selected = selectedEpisodeId == ep.id,
                                onClick = {
                                    selectedEpisodeId = if (selectedEpisodeId == ep.id) null else ep.id
                                },
                            )
                        }
                    }
                }
                // Does nothing unless hour and minute both parse and at least one day is chosen.
                // The digit filter keeps each value within 0..99.
                SomaButton(
                    text = "Ajouter le rappel",
                    onClick = {
                        val hour = reminderHour.toIntOrNull()
                        val minute = reminderMinute.toIntOrNull()
                        if (hour != null && minute != null && selectedDays.isNotEmpty()) {
                            // A blank treatment is sent as null, while the reminder text is sent
                            // as typed, even if empty.
                            vm.addReminder(hour, minute, reminderText, selectedDays, treatmentText.ifBlank { null }, selectedEpisodeId)
                            // Fields reset only after a valid submit. On rejected input they keep
                            // their values so they can be corrected.
                            treatmentText = ""; reminderText = ""; reminderHour = ""; reminderMinute = ""; selectedDays = emptySet(); selectedEpisodeId = null
                        }
                    },
                    modifier = Modifier.padding(top = 14.dp),
                    style = SomaButtonStyle.Primary,
                )
            }
        }
    }
}
