/*
 * Fetches one guide article by its slug as soon as the view model is built. The result is
 * published through a state flow that starts at Loading and changes once, to Success or Error. The
 * fetch runs in viewModelScope, so it is cancelled if the view model is cleared first.
 */
package com.sydetia.soma.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.SomaApiException
import com.sydetia.soma.data.network.dto.GuideArticleDto
import com.sydetia.soma.data.repository.GuideRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel de l'état détail d'un article du guide.
 */
class GuideArticleViewModel(
    private val guideRepository: GuideRepository,
    private val slug: String,
) : ViewModel() {

    private val _state = MutableStateFlow<UiState<GuideArticleDto>>(UiState.Loading)

    /** État observé par l'écran détail d'article. */
    val state: StateFlow<UiState<GuideArticleDto>> = _state

    init {
        viewModelScope.launch {
            try {
                val article = guideRepository.getArticle(slug)
                _state.value = UiState.Success(article)
            } catch (exception: SomaApiException) {
                // Only SomaApiException is caught here; a null message falls back to a fixed
                // French text.
                _state.value = UiState.Error(exception.message ?: "Erreur inconnue.")
            }
        }
    }
}
