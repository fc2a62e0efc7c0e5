/*
 * Keeps the scan screen's state. History is a StateFlow of UiState, and the current barcode lookup
 * lives in Compose state. History loads on creation and reloads after each successful lookup and
 * after each delete attempt. A new lookup clears the previous error but keeps the previous result
 * unless the new lookup succeeds.
 */
package com.sydetia.soma.ui.scan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.ScanLookupResponse
import com.sydetia.soma.data.network.dto.ScannedProductDto
import com.sydetia.soma.data.repository.ScanRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class ScanViewModel(private val scanRepository: ScanRepository) : ViewModel() {

    private val _history = MutableStateFlow<UiState<List<ScannedProductDto>>>(UiState.Loading)

    val history: StateFlow<UiState<List<ScannedProductDto>>> = _history

    var lookupResult by mutableStateOf<ScanLookupResponse?>(null)
        private set

    var lookupError by mutableStateOf<String?>(null)
        private set

    var isLookingUp by mutableStateOf(false)
        private set

    init {
        loadHistory()
    }

    fun loadHistory() {
        viewModelScope.launch {
            // Each reload goes back to Loading first. Only SomaApiException is turned into Error.
            _history.value = UiState.Loading
            try {
                val response = scanRepository.getHistory()
                _history.value = UiState.Success(response.products)
            } catch (e: SomaApiException) {
                _history.value = UiState.Error(e.message ?: "Erreur inconnue.")
            }
        }
    }

    fun lookup(barcode: String) {
        viewModelScope.launch {
            isLookingUp = true
            lookupError = null
            try {
                lookupResult = scanRepository.lookup(barcode)
                // Runs only after a successful lookup; a failed lookup leaves history untouched.
                loadHistory()
            } catch (e: SomaApiException) {
                lookupError = e.message
            } finally {
                isLookingUp = false
            }
        }
    }

    /**
     * Resets both lookup outputs but leaves isLookingUp and history as they are.
     */
    fun clearResult() {
        lookupResult = null
        lookupError = null
    }

    fun deleteProduct(id: Int) {
        viewModelScope.launch {
            // Any delete failure is swallowed, and history is reloaded either way so the list
            // shows what the repository now returns.
            runCatching { scanRepository.delete(id) }
            loadHistory()
        }
    }
}
