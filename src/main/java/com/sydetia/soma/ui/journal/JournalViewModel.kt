/*
 * Drives the journal screen through four StateFlows: the selected date, that day's entry, the
 * illness log and the medication reminders. Each load method first sets its flow to Loading. It
 * then sets Success with the repository result, or Error with the exception message. Each save,
 * add, update, delete or toggle calls the repository and then reloads the matching flow whether or
 * not the call failed. So a failed write is not reported, but the screen still shows what the
 * server returns. The day entry is taken from a 120-day window that ends on the selected date.
 */
package com.sydetia.soma.ui.journal

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.data.repository.JournalRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Pairs of a stored key and its French label; nothing in this class reads them.
 */
val SYMPTOM_KEYS = listOf(
    "cramps" to "Crampes",
    "headache" to "Migraines",
    "back_pain" to "Lombaires",
    "breast_tenderness" to "Poitrine",
    "acne" to "Acné",
    "fatigue" to "Fatigue",
    "nausea" to "Nausées",
    "bloating" to "Ballonnements"
)

/**
 * Mood keys paired with French labels, laid out like SYMPTOM_KEYS.
 */
val MOOD_KEYS = listOf(
    "happy" to "Heureuse",
    "calm" to "Calme",
    "neutral" to "Neutre",
    "sad" to "Triste",
    "irritable" to "Irritable",
    "anxious" to "Anxieuse"
)

class JournalViewModel(private val journalRepository: JournalRepository) : ViewModel() {

    // Starts on the device's current date in the system default time zone. Load and every save
    // read this value when their coroutine runs.
    private val _selectedDate = MutableStateFlow(LocalDate.now())
    val selectedDate: StateFlow<LocalDate> = _selectedDate

    // Begins as Loading, so observers see a loading state until the first load started by init
    // finishes.
    private val _state = MutableStateFlow<UiState<JournalDayData>>(UiState.Loading)
    val state: StateFlow<UiState<JournalDayData>> = _state

    private val _illnesses = MutableStateFlow<UiState<List<IllnessLogDto>>>(UiState.Loading)
    val illnesses: StateFlow<UiState<List<IllnessLogDto>>> = _illnesses

    private val _reminders = MutableStateFlow<UiState<List<MedicationReminderDto>>>(UiState.Loading)
    val reminders: StateFlow<UiState<List<MedicationReminderDto>>> = _reminders

    // The three loads run as separate coroutines, so the flows may settle in any order and one
    // failing does not stop the others.
    init {
        load()
        loadIllnesses()
        loadReminders()
    }

    // The date must be set before load, because load reads it from _selectedDate rather than
    // taking a parameter.
    fun selectDate(date: LocalDate) {
        _selectedDate.value = date
        load()
    }

    /**
     * Charge une grande fenêtre (~4 mois), puis filtre la journée
     * sélectionnée. Les notes arrivent sous forme de map indexée par date
     * (notes[YYYY-MM-DD]).
     */
    fun load() {
        viewModelScope.launch {
            _state.value = UiState.Loading
            try {
                // Read once, so the window bounds and the day filter agree even if selectDate runs
                // while the request is pending.
                val date = _selectedDate.value
                // For a selected day D the request spans D minus 120 days to D, both as ISO
                // yyyy-MM-dd strings from LocalDate.toString.
                val from = date.minusDays(120).toString()
                val to = date.toString()

                val response = journalRepository.getSymptoms(from, to)
                val dateStr = date.toString()

                // Keeps only rows logged on the selected day. If one symptom key appears twice
                // that day, associate keeps the severity of the later row.
                val severities = response.symptoms
                    .filter { it.log_date == dateStr }
                    .associate { it.symptom_key to it.severity }

                // find takes the first mood logged that day. With none, the mood, energy and
                // stress fields all become null.
                val mood = response.moods.find { it.log_date == dateStr }
                // A day with no note yields an empty string rather than null.
                val note = response.notes[dateStr] ?: ""

                _state.value = UiState.Success(
                    JournalDayData(
                        date,
                        severities,
                        mood?.mood_key,
                        mood?.energy_level,
                        mood?.stress_level,
                        note,
                    )
                )
            } catch (e: SomaApiException) {
                // Falls back to a fixed French message when the exception carries none. Other
                // exception types are not caught here.
                _state.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    // The date is read when the coroutine runs. A SomaApiException is swallowed and load still
    // runs, so the day entry is refetched either way.
    fun saveSymptoms(severities: Map<String, Int>) {
        viewModelScope.launch {
            try {
                journalRepository.saveSymptoms(_selectedDate.value.toString(), severities)
            } catch (_: SomaApiException) {}
            load()
        }
    }

    // moodKey may be null and is passed to the repository as given; the reload then picks up
    // whatever the server stored.
    fun saveMood(moodKey: String?) {
        viewModelScope.launch {
            try {
                journalRepository.saveMood(_selectedDate.value.toString(), moodKey)
            } catch (_: SomaApiException) {}
            load()
        }
    }

    // Either level may be null. Both are sent in one call for the selected date.
    fun saveEnergyStress(energyLevel: Int?, stressLevel: Int?) {
        viewModelScope.launch {
            try {
                journalRepository.saveEnergyStress(_selectedDate.value.toString(), energyLevel, stressLevel)
            } catch (_: SomaApiException) {}
            load()
        }
    }

    fun saveNotes(notes: String) {
        viewModelScope.launch {
            try {
                journalRepository.saveNotes(_selectedDate.value.toString(), notes)
            } catch (_: SomaApiException) {}
            load()
        }
    }

    // --- Illness logbook ---

    fun loadIllnesses() {
        viewModelScope.launch {
            _illnesses.value = UiState.Loading
            try {
                val response = journalRepository.getIllnesses()
                _illnesses.value = UiState.Success(response.illnesses)
            } catch (e: SomaApiException) {
                _illnesses.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    // Dates are strings handed through unchanged. The illness list is reloaded after the call even
    // if it failed.
    fun addIllness(startDate: String, illnessName: String, endDate: String? = null, notes: String? = null) {
        viewModelScope.launch {
            try {
                journalRepository.addIllness(startDate, illnessName, endDate, notes)
            } catch (_: SomaApiException) {}
            loadIllnesses()
        }
    }

    fun updateIllness(id: Int, startDate: String, illnessName: String, endDate: String? = null, notes: String? = null) {
        viewModelScope.launch {
            try {
                journalRepository.updateIllness(id, startDate, illnessName, endDate, notes)
            } catch (_: SomaApiException) {}
            loadIllnesses()
        }
    }

    fun deleteIllness(id: Int) {
        viewModelScope.launch {
            try {
                journalRepository.deleteIllness(id)
            } catch (_: SomaApiException) {}
            loadIllnesses()
        }
    }

    // --- Medication reminders ---

    fun loadReminders() {
        viewModelScope.launch {
            _reminders.value = UiState.Loading
            try {
                val response = journalRepository.getReminders()
                _reminders.value = UiState.Success(response.reminders)
            } catch (e: SomaApiException) {
                _reminders.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    // reminderTime and daysOfWeek are passed as strings with no checks here. dosageNotes and
    // illnessLogId are optional and passed as given.
    fun addReminder(
        category: String,
        medicationName: String,
        reminderTime: String,
        daysOfWeek: String,
        dosageNotes: String? = null,
        illnessLogId: Int? = null,
    ) {
        viewModelScope.launch {
            try {
                journalRepository.addReminder(category, medicationName, reminderTime, daysOfWeek, dosageNotes, illnessLogId)
            } catch (_: SomaApiException) {}
            loadReminders()
        }
    }

    fun updateReminder(
        id: Int,
        category: String,
        medicationName: String,
        reminderTime: String,
        daysOfWeek: String,
        dosageNotes: String? = null,
        illnessLogId: Int? = null,
    ) {
        viewModelScope.launch {
            try {
                journalRepository.updateReminder(id, category, medicationName, reminderTime, daysOfWeek, dosageNotes, illnessLogId)
            } catch (_: SomaApiException) {}
            loadReminders()
        }
    }

    fun deleteReminder(id: Int) {
        viewModelScope.launch {
            try {
                journalRepository.deleteReminder(id)
            } catch (_: SomaApiException) {}
            loadReminders()
        }
    }

    // The reload replaces the list with what the server returns, whichever way the toggle call
    // went.
    fun toggleReminder(id: Int, isActive: Boolean) {
        viewModelScope.launch {
            try {
                journalRepository.toggleReminder(id, isActive)
            } catch (_: SomaApiException) {}
            loadReminders()
        }
    }
}
