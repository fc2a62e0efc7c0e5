package com.sydetia.soma.ui.auth

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.repository.AuthRepository

import kotlinx.coroutines.launch

/** État de l'écran de déverrouillage par PIN. */
class PinLockViewModel(private val authRepository: AuthRepository) : ViewModel() {

    var pin by mutableStateOf("")
        private set

    var isLoading by mutableStateOf(false)
        private set
    var errorMessage by mutableStateOf<String?>(null)
        private set
    var unlocked by mutableStateOf(false)
        private set

    fun onPinChange(value: String) {
        pin = value
        errorMessage = null
    }

    fun submit() {
        if (pin.isBlank()) {
            errorMessage = "Saisis ton code PIN."
            return
        }
        viewModelScope.launch {
            isLoading = true
            errorMessage = null
            try {
                authRepository.verifyPin(pin)
                unlocked = true
            } catch (e: SomaApiException) {
                errorMessage = e.message
            } finally {
                isLoading = false
            }
        }
    }
}
