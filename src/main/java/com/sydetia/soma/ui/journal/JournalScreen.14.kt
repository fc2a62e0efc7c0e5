package com.sydetia.soma.ui.journal

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import java.time.LocalDate

// State readers, state setters and recomposition wrappers used by the journal screen
// composables and their tabs.

private fun journalScreenLambda2(state: State<UiState<JournalDayData>>): UiState<JournalDayData> {
    // Reading value in a composition registers the caller as a reader, so it recomposes whenever
    // the day's UiState is replaced.
    return state.value
}

private fun journalScreenLambda3(state: State<LocalDate>): LocalDate {
    return state.value
}

private fun journalScreenLambda6(state: MutableState<String>, value: String) {
    state.value = value
}

@Composable
private fun journalScreenLambda11() {
    // JournalScreen is called with no arguments, so any parameters it declares take their
    // defaults.
    JournalScreen()
}

/**
 * Only a write to value notifies readers, so a changed map must arrive as a new instance. Editing
 * the current map in place would leave the screen stale.
 */
private fun symptomesTabLambda35(state: MutableState<Map<String, Int>>, value: Map<String, Int>) {
    state.value = value
}

private fun notesTabLambda47(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Null is stored as given; no default level is substituted.
 */
private fun energieStressTabLambda56(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun energieStressTabLambda59(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

/**
 * Inside a composition this read subscribes to the list state. Outside one it is a plain snapshot
 * read.
 */
private fun maladieTabLambda90(state: State<UiState<List<IllnessLogDto>>>): UiState<List<IllnessLogDto>> {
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

/**
 * Same rule as the symptom map: pass a fresh set for each change, or readers of this state are not
 * recomposed.
 */
private fun maladieTabLambda118(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

private fun maladieTabLambda121(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

private fun psychoTabLambda179(state: State<UiState<List<MedicationReminderDto>>>): UiState<List<MedicationReminderDto>> {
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

/**
 * Pass a new set on each change. An in-place edit of the held set triggers no recomposition.
 */
private fun psychoTabLambda194(state: MutableState<Set<String>>, value: Set<String>) {
    state.value = value
}

@Composable
private fun daysOfWeekSelectorLambda80(selected: Set<String>, onToggle: (String) -> Unit) {
    // This must run inside a composition. The arguments are forwarded unchanged.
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
    LevelBarRow(level, onChange)
}

@Composable
private fun maladieTabLambda169(model: JournalViewModel) {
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
    WeekStrip(date, onSelect)
}
