/*
 * Picks the first navigation route once, at creation. With no possible session it goes straight to
 * login; otherwise it refreshes the profile to choose between onboarding, the PIN lock and the
 * dashboard. startDestination stays null until the coroutine sets it.
 */
package com.sydetia.soma.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.data.repository.MeRepository
import com.sydetia.soma.data.session.SessionManager
import kotlinx.coroutines.launch

class StartupViewModel(
    private val meRepository: MeRepository,
    private val sessionManager: SessionManager
) : ViewModel() {

    var startDestination by mutableStateOf<String?>(null)
        private set

    init {
        viewModelScope.launch {
            if (!sessionManager.mayHaveSession()) {
                startDestination = "login"
                return@launch
            }
            try {
                val me = meRepository.refresh()
                startDestination = when {
                    // Onboarding is checked before the PIN lock, so unfinished onboarding skips
                    // the PIN step.
                    !me.user.onboarding_completed -> "onboarding"
                    sessionManager.requiresPinUnlock() -> "pin_lock"
                    else -> "dashboard"
                }
            } catch (e: Exception) {
                startDestination = "login"
            }
        }
    }
}
