/*
 * Drives the premium screen: init runs load, which publishes Loading and then Success or Error
 * through state. startCheckout and openBillingPortal both put the returned link into checkoutUrl
 * and report failures through the shared errorMessage. consumeCheckoutUrl clears the link once it
 * has been handled.
 */
package com.sydetia.soma.ui.moi

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.PremiumResponse
import com.sydetia.soma.data.repository.PremiumRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Écran Premium : fetch premium-info, déclenchement checkout/billing,
 * consommation de l'URL de redirection une fois.
 */
class PremiumViewModel(
    private val premiumRepository: PremiumRepository,
) : ViewModel() {

    /**
     * Starts as Loading so readers see a loading state before load's coroutine runs.
     */
    private val _state = MutableStateFlow<UiState<PremiumResponse>>(UiState.Loading)
    val state: StateFlow<UiState<PremiumResponse>> = _state

    // URL de redirection (checkout ou portail de facturation) à ouvrir, consommée une fois
    var checkoutUrl by mutableStateOf<String?>(null)
        private set

    var errorMessage by mutableStateOf<String?>(null)
        private set

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Reset on every call so a retry shows loading again instead of the previous result.
            _state.value = UiState.Loading
            try {
                val data = premiumRepository.getPremiumInfo()
                _state.value = UiState.Success(data)
            } catch (e: SomaApiException) {
                // Only SomaApiException is turned into Error, and a null message falls back to the
                // fixed text.
                _state.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun startCheckout(plan: String) {
        viewModelScope.launch {
            // Cleared first so an earlier failure does not stay visible while this request runs.
            errorMessage = null
            try {
                checkoutUrl = premiumRepository.startCheckout(plan)
            } catch (e: SomaApiException) {
                errorMessage = e.message
            }
        }
    }

    fun openBillingPortal() {
        viewModelScope.launch {
            errorMessage = null
            try {
                // Shares checkoutUrl with startCheckout, so whichever request finishes last sets
                // the pending link.
                checkoutUrl = premiumRepository.openBillingPortal()
            } catch (e: SomaApiException) {
                errorMessage = e.message
            }
        }
    }

    fun consumeCheckoutUrl() {
        checkoutUrl = null
    }
}
