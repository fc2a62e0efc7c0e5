/*
 * Fetches the guide's article summaries as soon as the view model is built. The result is
 * published through a state flow that starts at Loading and changes once, to Success or Error. The
 * fetch runs in viewModelScope, so it is cancelled if the view model is cleared first.
 */
package com.sydetia.soma.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.GuideArticleSummaryDto
import com.sydetia.soma.data.repository.GuideRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de l'état liste des articles du guide.
 */
class GuideListViewModel(
    private val guideRepository: GuideRepository,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<List<GuideArticleSummaryDto>>>(UiState.Loading)

    /** État observé par l'écran liste des articles. */
    val state: StateFlow<UiState<List<GuideArticleSummaryDto>>> = _state

    init {
        // Nothing here launches the fetch again, so the list is loaded only once per view model
        // instance.
        viewModelScope.launch {
            try {
                val articles = guideRepository.getArticles()
                _state.value = UiState.Success(articles)
            } catch (exception: SomaApiException) {
                // Only SomaApiException is caught here; a null message falls back to a fixed
                // French text.
                _state.value = UiState.Error(exception.message ?: "Erreur inconnue.")
            }
        }
    }
}
