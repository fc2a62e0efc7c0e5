package com.sydetia.soma.core

/** State of a screen's data: loading, loaded, or failed with a message to show. */
sealed class UiState<out T> {
    data object Loading : UiState<Nothing>()
    data class Success<out T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
