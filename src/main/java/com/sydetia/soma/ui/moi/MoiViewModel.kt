/*
 * Backs a profile-and-settings screen by passing the SessionManager's user, profile and settings
 * flows straight through and forwarding each edit to ProfileRepository. Every edit goes through
 * runAction, which launches a coroutine in viewModelScope and publishes any SomaApiException
 * message as Compose state. Logout goes through AuthRepository and then raises the loggedOut flag.
 */
package com.sydetia.soma.ui.moi

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.NotificationSettingsDto
import com.sydetia.soma.data.network.dto.ProfileDto
import com.sydetia.soma.data.network.dto.UserDto
import com.sydetia.soma.data.repository.AuthRepository
import com.sydetia.soma.data.repository.ProfileRepository
import com.sydetia.soma.data.session.SessionManager
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MoiViewModel(
    private val profileRepository: ProfileRepository,
    private val authRepository: AuthRepository,
    private val sessionManager: SessionManager,
) : ViewModel() {

    /**
     * These are the SessionManager's own flows; this class never writes them, so results of
     * actions appear only if other code updates them.
     */
    val user: StateFlow<UserDto?> = sessionManager.cachedUser
    val profiles: StateFlow<List<ProfileDto>> = sessionManager.cachedProfiles
    val activeProfileId: StateFlow<Int?> = sessionManager.activeProfileId
    val notificationSettings: StateFlow<NotificationSettingsDto> = sessionManager.notificationSettings

    /**
     * Written only by runAction: null after a successful action, the exception message after a
     * failed one.
     */
    var errorMessage: String? by mutableStateOf(null)
        private set

    /**
     * Becomes true only after authRepository.logout returns; nothing resets it, and if logout
     * throws it stays false.
     */
    var loggedOut: Boolean by mutableStateOf(false)
        private set

    /**
     * Each action returns at once without waiting for the repository call.
     */
    fun createProfile(label: String) = runAction { profileRepository.createProfile(label) }

    fun switchProfile(profileId: Int) = runAction { profileRepository.switchProfile(profileId) }

    fun updateCycleSettings(avgCycleLength: Int, avgPeriodLength: Int, trackingMode: String) =
        runAction { profileRepository.updateCycleSettings(avgCycleLength, avgPeriodLength, trackingMode) }

    fun updateNotificationSettings(period: Boolean, ovulation: Boolean, hydration: Boolean) =
        runAction { profileRepository.updateNotificationSettings(period, ovulation, hydration) }

    fun setPin(pin: String) = runAction { profileRepository.setPin(pin) }

    fun removePin() = runAction { profileRepository.removePin() }

    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            loggedOut = true
        }
    }

    /** Runs [block]; clears the error on success, shows the API error message otherwise. */
    private fun runAction(block: suspend () -> Unit) {
        // Concurrent actions each write errorMessage, so the last one to finish decides it;
        // exceptions other than SomaApiException are not caught here.
        viewModelScope.launch {
            try {
                block()
                errorMessage = null
            } catch (e: SomaApiException) {
                errorMessage = e.message
            }
        }
    }
}
