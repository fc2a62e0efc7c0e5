package com.sydetia.soma.ui.journal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.core.UiState
import com.sydetia.soma.core.applyOnSuccess
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.JournalSummaryDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.ui.components.AppIcon
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.SomaChip
import com.sydetia.soma.ui.components.SomaIconButton
import com.sydetia.soma.ui.components.SomaOutlinedTextField
import com.sydetia.soma.ui.components.SomaSectionTitle
import com.sydetia.soma.ui.theme.SomaWarning

@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun JournalScreen(
    viewModel: JournalViewModel,
    onHistory: () -> Unit,
    onOpenCoach: () -> Unit,
    onSettings: () -> Unit,
) {
    val state = viewModel.state.collectAsState().value
    val reminderState = viewModel.reminderState.collectAsState().value
    val illnessState = viewModel.illnessState.collectAsState().value
    // 0 = Caisse (journal du jour) / 1 = Maladie (suivi d'illnesses).
    val tab = remember { mutableIntStateOf(0) }

    // LaunchedEffect(Unit) runs each time the screen enters composition, so the Idle check keeps
    // illnesses from being fetched again once they have loaded, failed or are loading.
    LaunchedEffect(Unit) {
        if (viewModel.illnessState.value is UiState.Idle) viewModel.loadIllnesses()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(when {
                        // While loading, the title shows the previous total marked as approximate,
                        // or 0 if there is no earlier data.
                        state is UiState.Loading -> "Soma · ≈${state.prev?.totalCalories ?: 0} kcal aujourd'hui"
                        state is UiState.Success -> "Soma · ${state.data.totalCalories} kcal aujourd'hui"
                        else -> "Soma · aujourd'hui"
                    })
                },
                actions = {
                    TextButton(onClick = onHistory) { Text("Historique") }
                    TextButton(onClick = onOpenCoach) { Text("Coach") }
                    TextButton(onClick = viewModel::refresh) { Text("Actualiser") }
                    TextButton(onClick = onSettings) { Text("Réglages") }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Onglets Caisse / Maladie — chips sélectionnables.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                SomaChip(label = "Caisse", selected = tab.intValue == 0, onClick = { tab.intValue = 0 })
                SomaChip(label = "Maladie", selected = tab.intValue == 1, onClick = { tab.intValue = 1 })
            }
            // Only tab 1 shows Maladie, and any other value falls back to the Caisse view.
            if (tab.intValue == 1) {
                MaladieTab(
                    viewModel = viewModel,
                    reminderState = reminderState,
                    illnessState = illnessState,
                )
            } else {
            // Loading keeps the last summary card on screen instead of blanking it. The text
            // placeholder appears only on the first load.
            when (state) {
                is UiState.Idle -> Unit
                is UiState.Loading -> state.prev?.let { JournalDayCard(it) }
                    ?: Text("Chargement…", style = MaterialTheme.typography.bodyMedium)
                is UiState.Error -> ErrorBanner(state.message, viewModel::refresh)
                is UiState.Success -> JournalDayCard(state.data)
            }

            // This empty hint and the correction card below need opposite conditions, so at most
            // one of them is shown.
            state.applyOnSuccess<JournalSummaryDto> { summary ->
                if (summary.entries.isEmpty()) EmptyState(viewModel::refresh)
            }

            TextButton(
                onClick = { viewModel.refresh() },
                modifier = Modifier.fillMaxWidth(),
            ) { Text("Rafraîchir") }

            state.applyOnSuccess<JournalSummaryDto> { summary ->
                if (summary.entries.isNotEmpty()) {
                    SomaCard {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text("Corriger un repas", style = MaterialTheme.typography.titleSmall)
                                Text(
                                    "Modifier ou supprimer une entrée du journal",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            SomaIconButton(
                                onClick = { viewModel.loadToday() },
                                contentDescription = null,
                                filled = true,
                            ) { AppIcon("edit") }
                        }
                        Spacer(Modifier.height(8.dp))
                        summary.entries.forEach { entry ->
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable {}
                                    .padding(vertical = 6.dp),
                            ) {
                                // The gram part is left out when grams is null, so the line reads
                                // "Riz 150 g - 200 kcal" or "Riz - 200 kcal".
                                Text(
                                    "${entry.name}${entry.grams?.let { " $it g" } ?: ""} - ${entry.estimatedCalories} kcal",
                                    modifier = Modifier.weight(1f),
                                )
                                TextButton(onClick = { viewModel.dismiss() }) { Text("Un message") }
                            }
                        }
                    }
                }
            }
            }
        }
    }
}

// --- Onglet Maladie — liste d'illnesses + rappels de médication ---

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MaladieTab(
    viewModel: JournalViewModel,
    reminderState: UiState<List<MedicationReminderDto>>,
    illnessState: UiState<List<IllnessLogDto>>,
) {
    // These drafts are remembered inside MaladieTab, so switching to the Caisse tab drops them
    // from composition and empties every field on return.
    val illnessName = remember { mutableStateOf("") }
    val illnessNotes = remember { mutableStateOf("") }
    val reminderName = remember { mutableStateOf("") }
    val reminderNotes = remember { mutableStateOf("") }
    val reminderHour = remember { mutableStateOf("") }
    val reminderMinute = remember { mutableStateOf("") }
    val reminderDays = remember { mutableStateOf<Set<String>>(emptySet()) }
    val reminderIllnessId = remember { mutableStateOf<Int?>(null) }

    LazyColumn {
        // --- Illnesses ---
        item {
            SomaSectionTitle("Maladies / illnesses en cours") {
                SomaOutlinedTextField(
                    value = illnessName.value,
                    onValueChange = { illnessName.value = it },
                    label = "Nom (grippe, angine…)",
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                SomaOutlinedTextField(
                    value = illnessNotes.value,
                    onValueChange = { illnessNotes.value = it },
                    label = "Notes (optionnel)",
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 1,
                )
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        if (illnessName.value.isNotBlank()) {
                            // Blank notes are sent as null rather than as an empty string.
                            viewModel.addIllness(illnessName.value, illnessNotes.value.ifBlank { null })
                            // The form is cleared as soon as the call is made, whatever the
                            // outcome of the add.
                            illnessName.value = ""
                            illnessNotes.value = ""
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = illnessName.value.isNotBlank(),
                ) { Text("Ajouter l'illness") }
            }
        }

        // Idle adds no list item, so nothing is shown until the first load starts.
        when (illnessState) {
            is UiState.Loading -> item { CircularProgressIndicator() }
            is UiState.Error -> item { ErrorBanner(illnessState.message, viewModel::loadIllnesses) }
            is UiState.Idle -> Unit
            is UiState.Success -> if (illnessState.data.isEmpty()) {
                item {
                    Text(
                        "Aucune illness en cours.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Items are addressed by index, so each card reads the list captured in this
                // Success state.
                items(illnessState.data.size) { IllnessCard(illnessState.data[it], viewModel) }
            }
        }

        // --- Rappels de médication ---
        item {
            SomaSectionTitle("Rappels de médication") {
                SomaOutlinedTextField(
                    value = reminderName.value,
                    onValueChange = { reminderName.value = it },
                    label = "Médicament",
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                SomaOutlinedTextField(
                    value = reminderHour.value,
                    onValueChange = { reminderHour.value = it },
                    label = "Heure",
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                SomaOutlinedTextField(
                    value = reminderMinute.value,
                    onValueChange = { reminderMinute.value = it },
                    label = "Minutes",
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                )
                Spacer(Modifier.height(8.dp))
                // Jours de la semaine — chips sélectionnables (multi).
                Text("Jours", style = MaterialTheme.typography.titleSmall)
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    WEEK_DAYS.forEach { day ->
                        SomaChip(label = day.second, selected = reminderDays.value.contains(day.first),
                            onClick = {
                                reminderDays.value = reminderDays.value.let {
                                    // Tapping a chip toggles its key in the set. The set is
                                    // replaced rather than mutated, which is what triggers
                                    // recomposition.
                                    if (it.contains(day.first)) it - day.first else it + day.first
                                }
                            })
                    }
                }
                Spacer(Modifier.height(8.dp))
                SomaOutlinedTextField(
                    value = reminderNotes.value,
                    onValueChange = { reminderNotes.value = it },
                    label = "Dosage / notes (optionnel)",
                    modifier = Modifier.fillMaxWidth(),
                    minLines = 1,
                )
                Spacer(Modifier.height(8.dp))
                // Illness associée — chips (Aucun / illnesses en cours).
                Text("Illness associée", style = MaterialTheme.typography.titleSmall)
                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // "Aucun" stands for a null illnessId, which is also the reset value after a
                    // submit.
                    SomaChip(label = "Aucun", selected = reminderIllnessId.value == null,
                        onClick = { reminderIllnessId.value = null })
                    (illnessState as? UiState.Success)?.data?.forEach { illness ->
                        SomaChip(label = illness.illness_name, selected = reminderIllnessId.value == illness.id,
                            onClick = { reminderIllnessId.value = illness.id })
                    }
                }
                Spacer(Modifier.height(8.dp))
                Button(
                    onClick = {
                        val hour = reminderHour.value.toIntOrNull()?.coerceIn(0, 23)
                        val minute = reminderMinute.value.toIntOrNull()?.coerceIn(0, 59)
                        if (reminderName.value.isNotBlank() && hour != null && minute != null &&
                            reminderDays.value.isNotEmpty()) {
                            // Both parts are zero-padded to two digits, so hour 7 and minute 5
                            // give "07:05".
                            val timeStr = "%02d:%02d".format(hour, minute)
                            // Days follow WEEK_DAYS order, not click order, and are joined with
                            // bare commas, so picking the third day and then the first gives
                            // "first,third".
                            val days = WEEK_DAYS.map { it.first }.filter { reminderDays.value.contains(it) }.joinToString(",")
                            viewModel.addReminder(
                                type = "maladie",
                                name = reminderName.value,
                                time = timeStr,
                                days = days,
                                notes = reminderNotes.value.ifBlank { null },
                                illnessId = reminderIllnessId.value,
                            )
                            // Only these fields are reset. The selected days stay, so the next
                            // reminder starts with the same days.
                            reminderName.value = ""
                            reminderNotes.value = ""
                            reminderHour.value = ""
                            reminderMinute.value = ""
                            reminderIllnessId.value = null
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = reminderName.value.isNotBlank() && reminderMinute.value.toIntOrNull() != null &&
                        reminderDays.value.isNotEmpty(),
                ) { Text("Ajouter le rappel") }
            }
        }

        // Idle adds nothing here either, so the list area stays blank before the first load.
        when (reminderState) {
            is UiState.Loading -> item { CircularProgressIndicator() }
            is UiState.Error -> item { ErrorBanner(reminderState.message) }
            is UiState.Idle -> Unit
            is UiState.Success -> if (reminderState.data.isEmpty()) {
                item {
                    Text(
                        "Aucun rappel de médication.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // The list is indexed the same way as illnesses, one ReminderCard per entry.
                items(reminderState.data.size) { ReminderCard(reminderState.data[it], viewModel) }
            }
        }
    }
}

@Composable
private fun IllnessCard(dto: IllnessLogDto, model: JournalViewModel) {
    SomaCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // Active illnesses use the primary color and resolved ones use the outline color.
                Text(
                    dto.illness_name,
                    style = MaterialTheme.typography.titleSmall,
                    color = if (dto.is_active) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outline,
                )
                Text(
                    "Débutée le ${dto.started_at.take(10)}${if (dto.is_active) " · active" else " · résolue"}" +
                        (dto.notes?.let { " · $it" } ?: ""),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The dose line appears only when the value is neither null nor blank.
                if (!dto.recommended_doses.isNullOrBlank()) {
                    Text("💊 ${dto.recommended_doses}",
                        style = MaterialTheme.typography.bodySmall, color = SomaWarning)
                }
            }
        }
    }
}
