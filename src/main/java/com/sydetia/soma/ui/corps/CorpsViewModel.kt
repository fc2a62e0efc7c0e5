/*
 * Backs the body screen with four independent StateFlows: measurements, sport sessions, meals and
 * the hydration total in millilitres. Each flow starts as Loading and is filled by its load
 * method, and all four loads run from init. Each write method calls its repository and then,
 * inside the same coroutine, runs the matching load, so the reload starts only after the write has
 * returned or failed. The load methods map only SomaApiException to an Error state, using a fixed
 * fallback text when the message is null.
 */
package com.sydetia.soma.ui.corps

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.MealDto
import com.sydetia.soma.data.network.dto.MeasurementDto
import com.sydetia.soma.data.network.dto.SportSessionDto
import com.sydetia.soma.data.repository.HydrationRepository
import com.sydetia.soma.data.repository.MeasurementsRepository
import com.sydetia.soma.data.repository.NutritionRepository
import com.sydetia.soma.data.repository.SportRepository
import java.time.LocalDate
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class CorpsViewModel(
    private val measurementsRepository: MeasurementsRepository,
    private val sportRepository: SportRepository,
    private val nutritionRepository: NutritionRepository,
    private val hydrationRepository: HydrationRepository
) : ViewModel() {

    // Measurements
    private val _measurements = MutableStateFlow<UiState<List<MeasurementDto>>>(UiState.Loading)
    /**
     * The screen collects this read-only view, and only this class writes to the mutable flow
     * behind it.
     */
    val measurements: StateFlow<UiState<List<MeasurementDto>>> = _measurements

    // Sport
    private val _sportSessions = MutableStateFlow<UiState<List<SportSessionDto>>>(UiState.Loading)
    val sportSessions: StateFlow<UiState<List<SportSessionDto>>> = _sportSessions

    // Nutrition
    private val _meals = MutableStateFlow<UiState<List<MealDto>>>(UiState.Loading)
    val meals: StateFlow<UiState<List<MealDto>>> = _meals

    // Hydration
    private val _hydration = MutableStateFlow<UiState<Int>>(UiState.Loading)
    val hydration: StateFlow<UiState<Int>> = _hydration

    /**
     * The four launches run concurrently in viewModelScope, so the four flows can settle in any
     * order.
     */
    init {
        loadMeasurements()
        loadSport()
        loadNutrition()
        loadHydration()
    }

    /**
     * Unlike the other loads, this one never resets the flow to Loading, so during a refresh the
     * previous total stays visible until the new value or an Error replaces it.
     */
    fun loadHydration() {
        viewModelScope.launch {
            try {
                val data = hydrationRepository.getHydration()
                _hydration.value = UiState.Success(data.total_ml)
            } catch (e: SomaApiException) {
                _hydration.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    /** Records a water entry and refreshes the total, even if the request fails. */
    fun addWater(amountMl: Int) {
        viewModelScope.launch {
            // runCatching swallows any exception, so loadHydration runs even after a failed write.
            // The same label is sent for every amount, for example with addWater(500).
            runCatching { hydrationRepository.addEntry(amountMl, "verre_250") }
            loadHydration()
        }
    }

    fun loadMeasurements() {
        viewModelScope.launch {
            _measurements.value = UiState.Loading
            // The flow shows Loading while the fetch runs, and the value of the try expression
            // then replaces it in a single assignment.
            _measurements.value = try {
                val response = measurementsRepository.getMeasurements()
                UiState.Success(response.measurements)
            } catch (e: SomaApiException) {
                UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun saveMeasurement(weightKg: Double?, waistCm: Double?, hipsCm: Double?) {
        viewModelScope.launch {
            // Best-effort save; reload the list either way.
            try {
                // LocalDate.now() uses the device's default time zone, and toString gives the ISO
                // year-month-day form.
                val dateStr = LocalDate.now().toString()
                // Null values are passed through unchanged, so a measurement can carry only some
                // of the three fields.
                measurementsRepository.save(dateStr, weightKg, waistCm, hipsCm)
            } catch (_: SomaApiException) {
                // ignore — reload will reflect actual server state
            }
            // This reload also runs after a caught SomaApiException, so the list shows what the
            // server actually holds.
            loadMeasurements()
        }
    }

    fun loadSport() {
        viewModelScope.launch {
            _sportSessions.value = UiState.Loading
            _sportSessions.value = try {
                val response = sportRepository.getSessions()
                UiState.Success(response.sessions)
            } catch (e: SomaApiException) {
                UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun addSport(activityType: String, durationMin: Int, intensity: String) {
        viewModelScope.launch {
            try {
                val dateStr = LocalDate.now().toString()
                // Only SomaApiException is caught here, so any other exception ends the coroutine
                // before loadSport runs.
                sportRepository.addSession(dateStr, activityType, durationMin, intensity)
            } catch (_: SomaApiException) {
                // ignore — reload will reflect actual server state
            }
            loadSport()
        }
    }

    fun loadNutrition() {
        viewModelScope.launch {
            _meals.value = UiState.Loading
            _meals.value = try {
                val response = nutritionRepository.getNutrition()
                UiState.Success(response.meals)
            } catch (e: SomaApiException) {
                UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun addMeal(mealType: String, description: String) {
        viewModelScope.launch {
            try {
                // Unlike sport sessions and measurements, meals are sent without a client-side
                // date.
                nutritionRepository.addMeal(mealType, description)
            } catch (_: SomaApiException) {
                // ignore — reload will reflect actual server state
            }
            loadNutrition()
        }
    }

    fun addCraving(cravingType: String) {
        // Fire-and-forget: no reload afterwards, errors are silently ignored.
        viewModelScope.launch {
            // Nothing updates any flow afterwards, so a recorded craving does not appear in the
            // state exposed here.
            runCatching { nutritionRepository.addCraving(cravingType) }
        }
    }
}
