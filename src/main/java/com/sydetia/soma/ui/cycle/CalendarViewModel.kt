/*
 * Holds the cycle calendar screen's state: the selected month and the result of loading that
 * month, both exposed as read-only state flows. The init block loads the current month right away.
 * changeMonth shifts the month and reloads, and logDay saves a day and then reloads. Each load
 * sets Loading before it sets Success or Error, and only a SomaApiException becomes an Error
 * state.
 */
package com.sydetia.soma.ui.cycle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.CycleResponse
import com.sydetia.soma.data.repository.CycleRepository
import java.time.YearMonth
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CalendarViewModel(
    private val cycleRepository: CycleRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<CycleResponse>>(UiState.Loading)
    val state: StateFlow<UiState<CycleResponse>> = _state

    /**
     * Starts at the device's current month and moves only through changeMonth.
     */
    private val _currentMonth = MutableStateFlow(YearMonth.now())
    val currentMonth: StateFlow<YearMonth> = _currentMonth

    private var loadJob: Job? = null

    init { load() }

    fun changeMonth(delta: Long) {
        // plusMonths handles year rollover: a delta of 1 from December gives January of the next
        // year, and negative deltas go back.
        _currentMonth.value = _currentMonth.value.plusMonths(delta)
        load()
    }

    fun load() {
        // A newer load cancels the one still running, so an older month's answer can't land last.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = UiState.Loading
            _state.value = try {
                // The month is read when the coroutine runs, so it uses the latest value, and
                // YearMonth.toString sends it in the ISO year-month form.
                UiState.Success(cycleRepository.getCycle(_currentMonth.value.toString()))
            } catch (e: SomaApiException) {
                UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun logDay(date: String, flowLevel: String?, notes: String?) {
        viewModelScope.launch {
            // The calendar is reloaded after a saved log; a failed one shows its error in the card.
            try {
                cycleRepository.logDay(date, flowLevel = flowLevel, notes = notes)
                load()
            } catch (e: SomaApiException) {
                // A failed save puts the whole screen in Error with no reload, so the calendar
                // stays hidden until the next load.
                _state.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }
}
