/*
 * Builds the dashboard's state by loading cycle data, hydration, today's journal entries and guide
 * articles, and exposes the result as one UiState through a StateFlow. refresh runs at
 * construction and again after each period start or end. Each run sets Loading, gathers the data,
 * and ends in Success, or in Error on a SomaApiException. Cycle and hydration loads must succeed,
 * while journal and guide loads fall back to null or an empty list. The profile, the user and the
 * premium flag come from SessionManager's cached values.
 */
package com.sydetia.soma.ui.dashboard

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.repository.CycleRepository
import com.sydetia.soma.data.repository.GuideRepository
import com.sydetia.soma.data.repository.HydrationRepository
import com.sydetia.soma.data.repository.JournalRepository
import com.sydetia.soma.data.session.SessionManager
import com.sydetia.soma.domain.CyclePhaseCalculator
import com.sydetia.soma.ui.journal.MOOD_KEYS
import java.time.LocalDate
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class DashboardViewModel(
    private val cycleRepository: CycleRepository,
    private val hydrationRepository: HydrationRepository,
    private val journalRepository: JournalRepository,
    private val guideRepository: GuideRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    /**
     * Starts as Loading so collectors have a value before the first refresh completes.
     */
    private val _state = MutableStateFlow<UiState<DashboardData>>(UiState.Loading)
    val state: StateFlow<UiState<DashboardData>> = _state

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            _state.value = UiState.Loading
            try {
                // The active profile is looked up among the cached profiles by its id.
                val activeProfileId = sessionManager.activeProfileId.value
                val profile = sessionManager.cachedProfiles.value.firstOrNull { it.id == activeProfileId }
                // Cycle and hydration calls are not wrapped, so a SomaApiException from either one
                // replaces the whole dashboard with Error.
                val cycleResponse = cycleRepository.getCycle()
                val hydrationResponse = hydrationRepository.getHydration()
                val today = LocalDate.now().toString()
                // Both bounds are today, so the query covers a single day. A failure leaves this
                // null, which gives no mood and zero symptoms.
                val symptomsResponse = runCatching { journalRepository.getSymptoms(today, today) }.getOrNull()
                val articles = runCatching { guideRepository.getArticles() }.getOrDefault(emptyList())

                val preds = cycleResponse.predictions
                // Stays null when there are no predictions or when last_period_start does not
                // parse as an ISO date. Missing profile averages fall back to a 28-day cycle with
                // 5 menstrual days.
                val cycleDayInfo = preds?.let { p ->
                    runCatching { LocalDate.parse(p.last_period_start) }.getOrNull()?.let { lp ->
                        CyclePhaseCalculator.compute(
                            lastPeriodStart = lp,
                            today = LocalDate.now(),
                            cycleLength = profile?.avg_cycle_length ?: 28,
                            menstrualDays = profile?.avg_period_length ?: 5,
                        )
                    }
                }

                val moodToday = symptomsResponse?.moods?.firstOrNull { it.log_date == today }
                // Only entries dated today count, and entries with severity 0 are dropped. For
                // example, today's entries with severities 0 and 3 give a count of 1.
                val symptomsToday = symptomsResponse?.symptoms?.filter { it.log_date == today && it.severity > 0 } ?: emptyList()

                // A mood_key that is null or absent from MOOD_KEYS gives a null moodLabel.
                val todayLog = TodayLogSummary(
                    moodLabel = MOOD_KEYS.toMap()[moodToday?.mood_key],
                    energyLevel = moodToday?.energy_level,
                    symptomsCount = symptomsToday.size,
                    waterMl = hydrationResponse.total_ml,
                )

                // isPremium is true only when a cached user exists and its is_premium is true.
                _state.value = UiState.Success(
                    DashboardData(
                        profile = profile,
                        predictions = preds,
                        cycleDayInfo = cycleDayInfo,
                        cycleCount = cycleResponse.cycles.size,
                        today = todayLog,
                        guideTeaser = articles.firstOrNull(),
                        isPremium = sessionManager.cachedUser.value?.is_premium == true,
                    )
                )
            } catch (e: SomaApiException) {
                _state.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    /**
     * Both send today's ISO date and then reload through launchAndRefresh.
     */
    fun startPeriod() = launchAndRefresh { cycleRepository.startPeriod(LocalDate.now().toString()) }
    fun endPeriod() = launchAndRefresh { cycleRepository.endPeriod(LocalDate.now().toString()) }

    // An API error is shown as the dashboard's error; otherwise the dashboard is reloaded.
    private fun launchAndRefresh(block: suspend () -> Unit) {
        viewModelScope.launch {
            try { block() } catch (e: SomaApiException) {
                _state.value = UiState.Error(e.message ?: "Erreur inconnue.")
                // Returning here skips the reload, so the error stays on screen until refresh is
                // called again.
                return@launch
            }
            // Runs after the block finishes, so the reload shows the period change.
            refresh()
        }
    }
}
