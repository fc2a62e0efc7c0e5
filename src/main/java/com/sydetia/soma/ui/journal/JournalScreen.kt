/*
 * Renders the journal screen, which has four daily tabs (mood, symptoms, energy and stress, free
 * note) that all edit one JournalDayData, plus "maladie" and "psycho" tabs for illnesses and
 * medication reminders. Data comes from JournalViewModel's state flows (state, selectedDate,
 * reminders, illnesses), which are collected as Compose state. Every user action goes back through
 * a model call such as saveMood, saveSymptoms, saveEnergyStress, saveNotes, addIllness,
 * addReminder, toggleReminder or the delete methods. The chosen tab lives only in local remembered
 * state, and the week strip changes the day through selectDate. The daily tabs key their local
 * drafts on data.date, and both reminder tabs read one shared reminder list that is split by
 * category.
 */
package com.sydetia.soma.ui.journal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.R
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaOutlinedTextField
import com.sydetia.soma.ui.components.SomaSectionTitle
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.SomaChip
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.SomaDotInactive
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaTerracotta
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaBorderTextarea
import com.sydetia.soma.ui.theme.somaCorpsInactiveText
import com.sydetia.soma.ui.theme.somaCorpsTrackBg
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaDotInactive
import com.sydetia.soma.ui.theme.somaDotInactiveBorder
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextMuted
import com.sydetia.soma.ui.theme.somaWarning
import java.time.LocalDate
import java.util.Locale

/**
 * Ordered pairs of tab key and French label. The order sets the tab row order, and JournalScreen,
 * DAILY_TABS and JournalDailyContent all match on the key, not the label.
 */
private val JOURNAL_TABS = listOf(
    "humeur" to "Humeur",
    "symptomes" to "Symptômes",
    "energie" to "Énergie & Stress",
    "notes" to "Note libre",
    "maladie" to "Maladie",
    "psycho" to "Psycho",
)

/**
 * Keys of the tabs that show the week strip and read the selected day's JournalDayData. "maladie"
 * and "psycho" are outside this set, so the date picker is hidden for them.
 */
private val DAILY_TABS = setOf("humeur", "symptomes", "energie", "notes")

/**
 * Day tokens in Monday-first order with one-letter labels. "tue" and "wed" both show "M", so only
 * the token identifies a day. Both reminder forms reuse this order to sort the selected days
 * before joining them.
 */
private val WEEK_DAYS = listOf(
    "mon" to "L",
    "tue" to "M",
    "wed" to "M",
    "thu" to "J",
    "fri" to "V",
    "sat" to "S",
    "sun" to "D",
)

/**
 * Three-letter labels that formatDays uses to turn a stored comma-separated token list into
 * readable text.
 */
private val WEEK_DAY_LABELS = mapOf(
    "mon" to "Lun",
    "tue" to "Mar",
    "wed" to "Mer",
    "thu" to "Jeu",
    "fri" to "Ven",
    "sat" to "Sam",
    "sun" to "Dim",
)

/**
 * The seven day tokens as a set, derived from WEEK_DAYS so the two stay in step.
 */
private val ALL_DAYS = WEEK_DAYS.map { it.first }.toSet()

@Composable
fun JournalScreen() {
    // The app container is read from a composition local and supplies the journal repository to
    // the view model factory.
    val container = LocalAppContainer.current
    // viewModel() keeps one instance per ViewModelStoreOwner, so this factory runs only when the
    // model is first created and later recompositions reuse it. The unchecked cast is needed
    // because create ignores modelClass and always builds a JournalViewModel.
    val model: JournalViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                JournalViewModel(container.journalRepository) as T
        },
    )
    // Collecting the flows as state makes this composable recompose whenever the day's data or the
    // selected date changes.
    val state by model.state.collectAsState()
    val selectedDate by model.selectedDate.collectAsState()
    // The open tab is plain remembered UI state that starts on "humeur", and the view model never
    // sees it.
    var tab by remember { mutableStateOf("humeur") }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Text(
            "Journal",
            style = MaterialTheme.typography.headlineMedium,
            color = somaNavy,
            modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 12.dp),
        )

        // JournalTabRow only reports the tapped key, and this lambda is what actually changes the
        // open tab.
        JournalTabRow(tab) { tab = it }

        // The week strip is only shown for the daily tabs.
        if (tab in DAILY_TABS) {
            // remember(model) hands WeekStrip the same callback instance on each recomposition for
            // as long as the model stays the same.
            WeekStrip(selectedDate, remember(model) { model::selectDate })
        }

        // The "maladie" and "psycho" tabs read their own flows, so they render even while the
        // daily state is loading or has failed. Only the four daily tabs go through the day's
        // UiState.
        when (tab) {
            "maladie" -> MaladieTab(model)
            "psycho" -> PsychoTab(model)
            else -> when (val s = state) {
                is UiState.Loading -> FullScreenLoading(Modifier.fillMaxSize())
                is UiState.Error -> ErrorBanner(s.message, Modifier.padding(20.dp))
                is UiState.Success -> JournalDailyContent(tab, s.data, model)
            }
        }
    }
}

@Composable
private fun JournalTabRow(selected: String, onTab: (String) -> Unit) {
    // The modifier order matters. The clip and background draw the pill track, horizontalScroll
    // then lets the six tabs scroll inside it when they don't fit, and the last padding insets the
    // tabs from the track edge.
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
        // Each label becomes a tappable pill that reports its key, and only the active one gets
        // the surface-colored background.
        JOURNAL_TABS.forEach { (key, label) ->
            val isActive = key == selected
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
    // monday is found by stepping back dayOfWeek.value − 1 days. A Thursday (value 4) goes back 3
    // days and a Sunday (value 7) goes back 6, so Sunday closes the week that began on the
    // previous Monday. days then holds Monday through Sunday.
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
            // weight(1f) gives the seven cells equal widths across the row, and tapping a cell
            // passes its date to onPick.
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
                // The French short name, for example "lun.", is cut to three characters and
                // uppercased, which gives "LUN" without the trailing period.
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

/**
 * Forwards the date unchanged to the callback it is given.
 */
fun weekStripLambda17(onSelectDate: (LocalDate) -> Unit, date: LocalDate) {
    onSelectDate(date)
}

@Composable
private fun JournalDailyContent(
    tab: String,
    data: JournalDayData,
    model: JournalViewModel,
) {
    // The tab content sits in a one-item LazyColumn so that it scrolls, with bottom padding that
    // clears the bottom chrome.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 20.dp,
            end = 20.dp,
            bottom = bottomChromeContentPadding(),
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item {
            // Any unknown tab key falls back to the notes tab.
            when (tab) {
                "energie" -> EnergieStressTab(data, model)
                "humeur" -> HumeurTab(data, model)
                "symptomes" -> SymptomesTab(data, model)
                else -> NotesTab(data, model)
            }
        }
    }
}

@Composable
private fun HumeurTab(data: JournalDayData, model: JournalViewModel) {
    // MOOD_KEYS pairs supply the chips. A chip is selected when its key equals data.moodKey, so
    // the highlight moves only after the model publishes updated day data.
    SomaCard {
        SectionLabel("Humeur")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            MOOD_KEYS.forEach { (key, label) ->
                SomaChip(label, data.moodKey == key, onClick = { model.saveMood(key) })
            }
        }
    }
}

@Composable
private fun SymptomesTab(data: JournalDayData, model: JournalViewModel) {
    // The severities map is copied into local state keyed on the date, so taps show at once and
    // switching days reloads the stored map. Updates the model publishes later for the same day do
    // not replace it.
    val sev = remember(data.date) { mutableStateOf(data.severities) }
    SomaCard {
        SymptomsSection(sev, model)
    }
}

// Symptom card content, which lets the user rate each symptom from one to five
// (tapping the current level clears it), and the free-note tab with its save button.
@Composable
private fun ColumnScope.SymptomsSection(symptoms: MutableState<Map<String, Int>>, vm: JournalViewModel) {
    SectionLabel("Symptômes")
    // One row per SYMPTOM_KEYS pair. A symptom missing from the map reads as level 0, so all of
    // its dots are empty.
    SYMPTOM_KEYS.forEach { (key, label) ->
        val current = symptoms.value[key] ?: 0
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color = somaNavy,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                for (level in 1..5) {
                    // A dot is filled when the current level reaches it. With a current level of
                    // 3, dots 1 to 3 are filled and dots 4 and 5 stay empty with a border.
                    val active = current >= level
                    Box(
                        modifier = Modifier
                            .size(19.dp)
                            .clip(CircleShape)
                            .background(if (active) somaBordeaux else somaDotInactive)
                                .then(if (!active) Modifier.border(BorderStroke(1.dp, somaDotInactiveBorder), CircleShape) else Modifier)
                            .clickable {
                                // Tapping the dot equal to the current level clears the symptom.
                                // With current at 3, tapping 3 gives 0, tapping 5 gives 5 and
                                // tapping 1 gives 1.
                                val newLevel = if (current == level) 0 else level
                                // The local map is updated first so the dots redraw at once,
                                // without waiting for the save to round-trip.
                                symptoms.value = symptoms.value + (key to newLevel)
                                // Zero entries are filtered out, so a cleared symptom is left out
                                // of the saved map instead of being sent as 0. The local map still
                                // holds the 0.
                                val toSave = symptoms.value.filter { it.value > 0 }
                                vm.saveSymptoms(toSave)
                            },
                    )
                }
            }
        }
    }
}

// ── NOTES TAB ────────────────────────────────────────────────────────────────

@Composable
private fun NotesTab(data: JournalDayData, vm: JournalViewModel) {
    // The note draft is keyed on the date. Typing changes only this local value, and nothing is
    // saved until the button is pressed.
    val notes = remember(data.date) { mutableStateOf(data.notes) }

    SomaCard {
        SectionLabel("Note libre")
        OutlinedTextField(
            value = notes.value,
            onValueChange = { notes.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Vos notes du jour…") },
            minLines = 4,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = somaCream,
                unfocusedContainerColor = somaCream,
                focusedBorderColor = somaBordeaux,
                unfocusedBorderColor = somaBorderTextarea,
            ),
        )
        SomaButton(
            text = "Enregistrer la note",
            onClick = { vm.saveNotes(notes.value) },
            style = SomaButtonStyle.Primary,
            modifier = Modifier.padding(top = 14.dp),
        )
    }
}

@Composable
private fun EnergieStressTab(data: JournalDayData, model: JournalViewModel) {
    // Keyed on the date so switching days reloads the stored levels.
    var energie by remember(data.date) { mutableStateOf(data.energyLevel) }
    var stress by remember(data.date) { mutableStateOf(data.stressLevel) }

    SomaCard {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            SectionLabel("Énergie", modifier = Modifier.padding(bottom = 0.dp, top = 0.dp))
            Text(
                text = "${energie ?: "—"} / 10",
                color = somaBordeaux,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        LevelBarRow(energie) { value ->
            energie = value
            // Energy and stress are always saved together. Each bar passes its new value along
            // with the other bar's current local value, which may still be null.
            model.saveEnergyStress(value, stress)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            SectionLabel("Stress", modifier = Modifier.padding(bottom = 0.dp, top = 0.dp))
            Text(
                text = "${stress ?: "—"} / 10",
                color = somaBordeaux,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        LevelBarRow(stress) { value ->
            stress = value
            // This mirrors the energy handler with the roles swapped, so the stored energy is
            // resent unchanged.
            model.saveEnergyStress(energie, value)
        }
    }
}

// Segments 0..10; every segment up to the current level is drawn filled.
@Composable
private fun LevelBarRow(level: Int?, onLevelSelected: (Int) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (0..10).forEach { n ->
            val filled = level != null && level >= n
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (filled) SomaNavy else SomaDotInactive)
                    .clickable { onLevelSelected(n) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {}
        }
    }
}

@Composable
private fun ReminderInfoBanner() {
    // This banner shows the reminder_info string resource. The icon has a null contentDescription,
    // so accessibility services skip it and read only the text.
    SomaCard(
        padding = 14.dp,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Icon(
                imageVector = Icons.Default.NotificationsActive,
                contentDescription = null,
                tint = SomaTerracotta,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = stringResource(R.string.reminder_info),
                fontSize = 13.sp,
                color = SomaNavy.copy(alpha = 0.8f),
            )
        }
    }
}

@Composable
private fun DaysOfWeekSelector(selected: Set<String>, onToggle: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The parent owns the selected set, and each circle only reports its token. Active days
        // are navy with cream text, and inactive days get a border.
        WEEK_DAYS.forEach { (token, label) ->
            val active = token in selected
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

private fun formatDays(csv: String): String {
    // Tokens are trimmed and unknown ones are dropped. For example, "mon, wed,xyz" becomes "Lun,
    // Mer", and the output follows the stored order rather than the week order.
    val tokens = csv.split(",").map { it.trim() }
    return tokens.mapNotNull { WEEK_DAY_LABELS[it] }.joinToString(", ")
}

@Composable
private fun ReminderCard(dto: MedicationReminderDto, model: JournalViewModel) {
    SomaCard {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                // The medication name on the first line, with the time, dosage and days joined
                // below it.
                Text(dto.medication_name, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                // Time (HH:MM), dosage notes and days, skipping the parts that are missing
                val subtitle = listOfNotNull(dto.reminder_time.take(5), dto.dosage_notes, formatDays(dto.days_of_week)).joinToString(" · ")
                // take(5) keeps only hours and minutes, so a time such as "08:30:00" shows as
                // "08:30". A null dosage_notes is dropped by listOfNotNull, which gives for
                // example "08:30 · 20mg · Lun, Ven".
                Text(subtitle, style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
            }
            // The switch is on only when is_active equals 1. A toggle sends the new boolean to the
            // model, and the switch moves only once the reminder list is republished.
            Switch(checked = dto.is_active == 1, onCheckedChange = { model.toggleReminder(dto.id, it) }, colors = SwitchDefaults.colors(checkedTrackColor = somaBordeaux))
            IconButton(onClick = { model.deleteReminder(dto.id) }) {
                Icon(Icons.Filled.Delete, contentDescription = "Delete", tint = somaWarning)
            }
        }
    }
}

// --- Onglet Maladie — liste d'illnesses + rappels de médication ---

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MaladieTab(
    viewModel: JournalViewModel,
) {
    // Both reminder tabs read the same reminder flow, and ofCategory keeps only the "maladie"
    // entries here. Loading and error states pass through unchanged.
    val reminderState = viewModel.reminders.collectAsState().value.ofCategory("maladie")
    val illnessState = viewModel.illnesses.collectAsState().value
    // These drafts are remembered inside MaladieTab, so switching to another tab drops them
    // from composition and empties every field on return.
    val illnessName = remember { mutableStateOf("") }
    val illnessNotes = remember { mutableStateOf("") }
    val reminderName = remember { mutableStateOf("") }
    val reminderNotes = remember { mutableStateOf("") }
    val reminderHour = remember { mutableStateOf("") }
    val reminderMinute = remember { mutableStateOf("") }
    val reminderDays = remember { mutableStateOf<Set<String>>(emptySet()) }
    val reminderIllnessId = remember { mutableStateOf<Int?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // --- Illnesses ---
        item {
            // The illness form. Its button stays disabled until the name has non-whitespace text.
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
                            // The start date is today as an ISO string, because LocalDate.toString
                            // gives the yyyy-MM-dd form. Blank notes are sent as null.
                            viewModel.addIllness(LocalDate.now().toString(), illnessName.value, notes = illnessNotes.value.ifBlank { null })
                            // The fields are cleared right after the call, without waiting for the
                            // model to confirm the add.
                            illnessName.value = ""
                            illnessNotes.value = ""
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = illnessName.value.isNotBlank(),
                ) { Text("Ajouter l'illness") }
            }
        }

        // Loading, error or an empty message each add one lazy item, and a loaded list adds one
        // IllnessCard per entry.
        when (illnessState) {
            is UiState.Loading -> item { CircularProgressIndicator() }
            is UiState.Error -> item { ErrorBanner(illnessState.message) }
            is UiState.Success -> if (illnessState.data.isEmpty()) {
                item {
                    Text(
                        "Aucune illness en cours.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Items are created by index from the loaded list, so the list must not change
                // between the size read and the lambda call within one composition.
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
                    // Each chip toggles its token in the selected set. Tapping a selected day
                    // removes it, and tapping any other day adds it.
                    WEEK_DAYS.forEach { day ->
                        SomaChip(label = day.second, selected = reminderDays.value.contains(day.first),
                            onClick = {
                                reminderDays.value = reminderDays.value.let {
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
                    // "Aucun" means no linked illness and is selected while the id is null.
                    // Illness chips appear only once the illness list has loaded successfully.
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
                            val timeStr = "%02d:%02d".format(hour, minute)
                            // Days are emitted in WEEK_DAYS order whatever the tap order, so
                            // tapping Friday and then Monday stores "mon,fri".
                            val days = WEEK_DAYS.map { it.first }.filter { reminderDays.value.contains(it) }.joinToString(",")
                            viewModel.addReminder(
                                category = "maladie",
                                medicationName = reminderName.value,
                                reminderTime = timeStr,
                                daysOfWeek = days,
                                dosageNotes = reminderNotes.value.ifBlank { null },
                                illnessLogId = reminderIllnessId.value,
                            )
                            // Text fields and the illness link are reset after adding, while the
                            // chosen days stay selected for the next reminder.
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

        // Same pattern as the illness list: one item for loading, error or empty, otherwise one
        // ReminderCard per reminder.
        when (reminderState) {
            is UiState.Loading -> item { CircularProgressIndicator() }
            is UiState.Error -> item { ErrorBanner(reminderState.message) }
            is UiState.Success -> if (reminderState.data.isEmpty()) {
                item {
                    Text(
                        "Aucun rappel de médication.",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                items(reminderState.data.size) { ReminderCard(reminderState.data[it], viewModel) }
            }
        }
    }
}

@Composable
private fun IllnessCard(
    item: IllnessLogDto,
    model: JournalViewModel,
) {
    SomaCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.illness_name, style = MaterialTheme.typography.titleMedium, color = somaNavy)
                // A null end_date means the illness is ongoing, so the line reads "start → en
                // cours"; otherwise it reads "start → end".
                val end = item.end_date?.let { " → $it" } ?: " → en cours"
                Text("${item.start_date}$end", style = MaterialTheme.typography.bodyMedium, color = somaTextBody)
                // Notes that are null or blank produce no line at all.
                item.notes?.takeIf { it.isNotBlank() }?.let {
                    Text(it, style = MaterialTheme.typography.bodySmall, color = somaTextMuted, modifier = Modifier.padding(top = 4.dp))
                }
            }
            // Deletion goes straight to the model with the illness id, and the card disappears
            // when the illness list is republished.
            IconButton(onClick = { model.deleteIllness(item.id) }) {
                Icon(Icons.Outlined.Delete, contentDescription = "Supprimer la maladie", tint = somaTextMuted)
            }
        }
    }
}

@Composable
private fun PsychoTab(model: JournalViewModel) {
    // Only the "psycho" reminders are listed here, drawn from the same shared reminder flow as the
    // illness tab.
    val reminders = model.reminders.collectAsState().value.ofCategory("psycho")
    val medName = remember { mutableStateOf("") }
    val dosage = remember { mutableStateOf("") }
    val hour = remember { mutableStateOf("") }
    val minute = remember { mutableStateOf("") }
    // Unlike the illness tab, the day selection starts with all seven days chosen.
    val days = remember { mutableStateOf(setOf("mon", "tue", "wed", "thu", "fri", "sat", "sun")) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = bottomChromeContentPadding()),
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
                // DaysOfWeekSelector reports a token, and this lambda adds or removes it from the
                // local set.
                DaysOfWeekSelector(days.value) { day ->
                    days.value = if (days.value.contains(day)) days.value - day else days.value + day
                }
                SomaButton(
                    "Ajouter le rappel",
                    onClick = {
                        val hNum = hour.value.toIntOrNull()?.coerceIn(0, 23)
                        val mNum = minute.value.toIntOrNull()?.coerceIn(0, 59)
                        if (medName.value.isNotBlank() && hNum != null && mNum != null && days.value.isNotEmpty()) {
                            val timeStr = "%02d:%02d".format(hNum, mNum)
                            // Keep the selected days in week order
                            val dayKeys = WEEK_DAYS.map { it.first }.filter { it in days.value }.joinToString(",")
                            // Arguments by position: category "psycho", name, "HH:MM" time,
                            // ordered day tokens, the dosage or null when blank, and no linked
                            // illness.
                            model.addReminder("psycho", medName.value, timeStr, dayKeys, dosage.value.ifBlank { null }, null)
                            // Only the text fields are cleared, so the day selection carries over
                            // to the next reminder.
                            medName.value = ""; dosage.value = ""; hour.value = ""; minute.value = ""
                        }
                    },
                    modifier = Modifier.padding(top = 14.dp),
                    style = SomaButtonStyle.Primary,
                )
            }
        }

        // Loading shows the loader. Existing reminders are listed below the form
        // card.
        when (val s = reminders) {
            is UiState.Loading -> item { FullScreenLoading() }
            is UiState.Error -> item { ErrorBanner(s.message) }
            is UiState.Success -> items(s.data) { r -> ReminderCard(r, model) }
        }
    }
}

/**
 * Keeps only the reminders of one category ("maladie" or "psycho"); loading and errors pass through.
 */
private fun UiState<List<MedicationReminderDto>>.ofCategory(category: String): UiState<List<MedicationReminderDto>> =
    if (this is UiState.Success) UiState.Success(data.filter { it.category == category }) else this

// State readers, state setters and recomposition wrappers used by the journal screen
// composables and their tabs.

private fun journalScreenLambda2(state: State<UiState<JournalDayData>>): UiState<JournalDayData> {
    // Returns the state's current value. A read made during composition subscribes the calling
    // scope to later changes.
    return state.value
}

private fun journalScreenLambda3(state: State<LocalDate>): LocalDate {
    // Returns the selected date held by the state.
    return state.value
}

private fun journalScreenLambda6(state: MutableState<String>, value: String) {
    // Writes the value, which invalidates every composition scope that read this state.
    state.value = value
}

@Composable
private fun journalScreenLambda11() {
    // Renders the full journal screen with no arguments.
    JournalScreen()
}

private fun symptomesTabLambda35(state: MutableState<Map<String, Int>>, value: Map<String, Int>) {
    // Replaces the whole severity map at once. Callers pass the full new map, not a single entry.
    state.value = value
}

private fun notesTabLambda47(state: MutableState<String>, value: String) {
    state.value = value
}

private fun energieStressTabLambda56(state: MutableState<Int?>, value: Int?) {
    // Stores a nullable level, where null stands for "not recorded".
    state.value = value
}

private fun energieStressTabLambda59(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun maladieTabLambda90(state: State<UiState<List<IllnessLogDto>>>): UiState<List<IllnessLogDto>> {
    // Returns the current illness list state.
    return state.value
}

private fun maladieTabLambda91(state: State<UiState<List<MedicationReminderDto>>>): UiState<List<MedicationReminderDto>> {
    return state.value
}

private fun maladieTabLambda94(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda97(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda100(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda103(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda106(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda109(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda112(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda115(state: MutableState<String>, value: String) {
    state.value = value
}

private fun maladieTabLambda118(state: MutableState<Set<String>>, value: Set<String>) {
    // Replaces the whole set of selected day tokens.
    state.value = value
}

private fun maladieTabLambda121(state: MutableState<Int?>, value: Int?) {
    // Sets the linked illness id, where null means no illness.
    state.value = value
}

private fun psychoTabLambda179(state: State<UiState<List<MedicationReminderDto>>>): UiState<List<MedicationReminderDto>> {
    // Returns the current reminder state before any category filtering.
    return state.value
}

private fun psychoTabLambda182(state: MutableState<String>, value: String) {
    state.value = value
}

private fun psychoTabLambda185(state: MutableState<String>, value: String) {
    state.value = value
}

private fun psychoTabLambda188(state: MutableState<String>, value: String) {
    state.value = value
}

private fun psychoTabLambda191(state: MutableState<String>, value: String) {
    state.value = value
}

private fun psychoTabLambda194(state: MutableState<Set<String>>, value: Set<String>) {
    // Replaces the psycho tab's selected day set.
    state.value = value
}

@Composable
private fun daysOfWeekSelectorLambda80(selected: Set<String>, onToggle: (String) -> Unit) {
    // Passes the selected set and toggle callback straight through.
    DaysOfWeekSelector(selected, onToggle)
}

@Composable
private fun energieStressTabLambda67(data: JournalDayData, model: JournalViewModel) {
    EnergieStressTab(data, model)
}

@Composable
private fun humeurTabLambda32(data: JournalDayData, model: JournalViewModel) {
    HumeurTab(data, model)
}

@Composable
private fun illnessCardLambda178(illness: IllnessLogDto, model: JournalViewModel) {
    IllnessCard(illness, model)
}

@Composable
private fun journalDailyContentLambda26(tab: String, data: JournalDayData, model: JournalViewModel) {
    JournalDailyContent(tab, data, model)
}

@Composable
private fun journalTabRowLambda16(selectedTab: String, onSelect: (String) -> Unit) {
    JournalTabRow(selectedTab, onSelect)
}

@Composable
private fun levelBarRowLambda73(level: Int?, onChange: (Int?) -> Unit) {
    // A handler that takes Int? still fits LevelBarRow's (Int) -> Unit parameter, because function
    // types accept a wider parameter type. It only ever receives non-null values from 0 to 10.
    LevelBarRow(level, onChange)
}

@Composable
private fun maladieTabLambda169(model: JournalViewModel) {
    // Renders the illness tab for the given model.
    MaladieTab(model)
}

@Composable
private fun notesTabLambda53(data: JournalDayData, model: JournalViewModel) {
    NotesTab(data, model)
}

@Composable
private fun psychoTabLambda220(model: JournalViewModel) {
    PsychoTab(model)
}

@Composable
private fun reminderCardLambda89(reminder: MedicationReminderDto, model: JournalViewModel) {
    // Renders one reminder card, with its switch and delete button tied to the model.
    ReminderCard(reminder, model)
}

@Composable
private fun reminderInfoBannerLambda74() {
    ReminderInfoBanner()
}

@Composable
private fun symptomesTabLambda44(data: JournalDayData, model: JournalViewModel) {
    SymptomesTab(data, model)
}

@Composable
private fun weekStripLambda22(date: LocalDate, onSelect: (LocalDate) -> Unit) {
    // Renders the week strip around the given date and passes picks to onSelect.
    WeekStrip(date, onSelect)
}
