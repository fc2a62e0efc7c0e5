package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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
private fun PsychoTab(model: JournalViewModel) {
    val reminders = model.psychoReminders.collectAsState().value
    val medName = remember { mutableStateOf("") }
    val dosage = remember { mutableStateOf("") }
    val hour = remember { mutableStateOf("") }
    val minute = remember { mutableStateOf("") }
    // All seven days start selected. Deselecting every day blocks adding, because the add button
    // requires a non-empty set.
    val days = remember { mutableStateOf(setOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            SomaCard {
                SectionLabel("Traitement & rappel")
                OutlinedTextField(
                    value = medName.value,
                    onValueChange = { medName.value = it },
                    label = { Text("Médicament") },
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = dosage.value,
                    onValueChange = { dosage.value = it },
                    label = { Text("Dosage (ex. 20mg)") },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                )
                Row(
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    OutlinedTextField(
                        value = hour.value,
                        onValueChange = { v -> hour.value = v.filter(Char::isDigit).take(2) },
                        label = { Text("Heure (0–23)") },
                        modifier = Modifier.weight(1f),
                    )
                    OutlinedTextField(
                        value = minute.value,
                        onValueChange = { v -> minute.value = v.filter(Char::isDigit).take(2) },
                        label = { Text("Minute (0–59)") },
                        modifier = Modifier.weight(1f),
                    )
                }
                SectionLabel("Jours")
                // Tapping a day adds it to the set or removes it.
                DaysOfWeekSelector(days.value) { day ->
                    days.value = if (days.value.contains(day)) days.value - day else days.value + day
                }
                SomaButton(
                    "Ajouter le rappel",
                    onClick = {
                        val hNum = hour.value.toIntOrNull()?.coerceIn(0, 23)
                        val mNum = minute.value.toIntOrNull()?.coerceIn(0, 59)
                        if (medName.value.isNotBlank() && hNum != null && mNum != null && days.value.isNotEmpty()) {
                            // Hour and minute are clamped before formatting, so typed "7" and "5"
                            // give "07:05", and an hour of "99" is stored as 23.
                            val timeStr = "%02d:%02d".format(hNum, mNum)
                            // Keep the selected days in week order
                            val dayKeys = WEEK_DAYS.map { it.first }.filter { it in days.value }.joinToString(",")
                            // A blank dosage is sent as null rather than as an empty string.
                            model.addReminder("psycho", medName.value, timeStr, dayKeys, dosage.value.ifBlank { null }, null)
                            // Fields are cleared only after a reminder is added, and the day
                            // selection is kept for the next entry. Input that fails the check
                            // stays as typed and nothing is added.
                            medName.value = ""; dosage.value = ""; hour.value = ""; minute.value = ""
                        }
                    },
                    modifier = Modifier.padding(top = 14.dp),
                    style = SomaButtonStyle.Primary,
                )
            }
        }

        // Idle and Loading both show the loader. Existing reminders are listed below the form
        // card.
        when (val s = reminders) {
            is UiState.Idle, is UiState.Loading -> item { LoadingBox() }
            is UiState.Error -> item { ErrorBanner(s.message) }
            is UiState.Success -> items(s.data) { r -> ReminderCard(r, model) }
        }
    }
}
