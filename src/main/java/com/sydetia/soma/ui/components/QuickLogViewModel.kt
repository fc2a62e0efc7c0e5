/*
 * Saves a quick daily log: one coroutine writes today's flow, mood and symptoms through the cycle
 * and journal repositories, in that order. It then reports the result to the caller through the
 * callbacks.
 */
package com.sydetia.soma.ui.components

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.data.repository.CycleRepository
import com.sydetia.soma.data.repository.JournalRepository
import java.time.LocalDate
import kotlinx.coroutines.launch

class QuickLogViewModel(
    private val cycleRepository: CycleRepository,
    private val journalRepository: JournalRepository
) : ViewModel() {

    fun save(
        flow: String,
        mood: String?,
        quickSymptoms: Set<String>,
        onDone: () -> Unit,
        onError: (String) -> Unit,
    ) {
        viewModelScope.launch {
            // Stamps every entry with the device's current local date as ISO yyyy-MM-dd text.
            val today = LocalDate.now().toString()
            // A failure stops the remaining saves and goes to onError; onDone runs only on success.
            runCatching {
                if (flow != "none") cycleRepository.logDay(today, flow)
                if (mood != null) journalRepository.saveMood(today, mood)
                if (quickSymptoms.isNotEmpty()) {
                    // Each chosen symptom gets the fixed value 3, so {a, b} becomes {a=3, b=3}.
                    journalRepository.saveSymptoms(today, quickSymptoms.associateWith { 3 })
                }
            }.onSuccess { onDone() }.onFailure { onError(it.message ?: "Erreur inconnue.") }
        }
    }
}
