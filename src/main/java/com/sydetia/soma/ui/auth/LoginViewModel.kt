/*
 * Holds the login form state as Compose observable values; the screen can read them, but because
 * every setter is private it changes them only through the handler methods and submit(). submit()
 * checks the fields, then calls AuthRepository.login in viewModelScope and writes the outcome into
 * isLoading, errorMessage, pinRequired and loginSucceeded.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.repository.AuthRepository

import kotlinx.coroutines.launch

/** État de l'écran de connexion (email/password/remember). */
class LoginViewModel(private val authRepository: AuthRepository) : ViewModel() {

    var email by mutableStateOf("")
        private set
    var password by mutableStateOf("")
        private set
    var remember by mutableStateOf(true)
        private set

    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set

    /**
     * Copied from response.pin_required only on success, so a failed attempt leaves whatever an
     * earlier success set.
     */
    var pinRequired by mutableStateOf(false)
        private set
    var loginSucceeded by mutableStateOf(false)
        private set

    /**
     * Editing a field clears the current error so a stale message is not left on screen.
     */
    fun onEmailChange(value: String) {
        email = value
        errorMessage = null
    }

    fun onPasswordChange(value: String) {
        password = value
        errorMessage = null
    }

    fun onRememberChange(value: Boolean) {
        remember = value
    }

    fun submit() {
        // isBlank also rejects whitespace-only input such as "  ", and this branch sets the error
        // without launching any request.
        if (email.isBlank() || password.isBlank()) {
            errorMessage = "Renseigne ton email et ton mot de passe."
            return
        }
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                // Only the email is trimmed; the password is sent exactly as typed.
                val response = authRepository.login(email.trim(), password, remember)
                pinRequired = response.pin_required
                loginSucceeded = true
            } catch (e: SomaApiException) {
                // Only SomaApiException is caught, but the finally block still resets isLoading
                // when any other exception escapes.
                errorMessage = e.message
            } finally {
                isLoading = false
            }
        }
    }
}
