package com.sydetia.soma.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.repository.AuthRepository

import kotlinx.coroutines.launch

/** État de l'écran d'inscription (prénom optionnel, email, mot de passe et sa confirmation). */
class RegisterViewModel(private val authRepository: AuthRepository) : ViewModel() {

    var username by mutableStateOf("")
        private set
    var email by mutableStateOf("")
        private set
    var password by mutableStateOf("")
        private set
    var passwordConfirm by mutableStateOf("")
        private set

    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    var registerSucceeded by mutableStateOf(false)
        private set

    fun onUsernameChange(value: String) {
        username = value
    }

    fun onEmailChange(value: String) {
        email = value
        errorMessage = null
    }

    fun onPasswordChange(value: String) {
        password = value
        errorMessage = null
    }

    fun onPasswordConfirmChange(value: String) {
        passwordConfirm = value
        errorMessage = null
    }

    fun submit() {
        if (email.isBlank() || password.isBlank() || passwordConfirm.isBlank()) {
            errorMessage = "Renseigne ton email et ton mot de passe."
            return
        }
        if (password != passwordConfirm) {
            errorMessage = "Les mots de passe ne correspondent pas."
            return
        }
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                authRepository.register(email.trim(), password, passwordConfirm, username.trim().ifBlank { null })
                registerSucceeded = true
            } catch (e: SomaApiException) {
                errorMessage = e.message
            } finally {
                isLoading = false
            }
        }
    }
}
