/*
 * Keeps the onboarding answers in Compose snapshot state so the UI recomposes on each change, and
 * sends them to ProfileRepository in one call. The screen changes step, periodDate and goals
 * through the public functions, then calls finish. finish sets isLoading, then either sets
 * finished to true or stores the API error message.
 */
package com.sydetia.soma.ui.onboarding

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.repository.ProfileRepository

import kotlinx.coroutines.launch

class OnboardingViewModel(
    private val profileRepository: ProfileRepository,
) : ViewModel() {
    var step by mutableStateOf(1)
        private set

    // Date de début des règles, transmise telle quelle au dépôt.
    var periodDate by mutableStateOf<String?>(null)
        private set

    var selectedGoals by mutableStateOf<Set<String>>(emptySet())
        private set

    var isLoading by mutableStateOf(false)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    var finished by mutableStateOf(false)
        private set

    fun onPeriodDateChange(value: String?) {
        periodDate = value
    }

    fun toggleGoal(key: String) {
        // Adding a key that is already present removes it: with {a, b}, toggleGoal(b) gives {a}
        // and toggleGoal(c) gives {a, b, c}.
        selectedGoals = if (key in selectedGoals) selectedGoals - key else selectedGoals + key
    }

    fun goToStep(target: Int) {
        // The step is clamped to the range 1 to 3, so goToStep(5) yields 3 and goToStep(0) yields
        // 1.
        step = target.coerceIn(1, 3)
    }

    /** Persiste date et objectifs en une fois, puis marque l'onboarding comme terminé. */
    fun finish() {
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                profileRepository.finishOnboarding(
                    periodDate = periodDate,
                    goals = selectedGoals.toList(),
                )
                finished = true
            } catch (e: SomaApiException) {
                errorMessage = e.message
            } finally {
                // This runs on both success and failure, so the loading flag is always cleared.
                isLoading = false
            }
        }
    }
}
