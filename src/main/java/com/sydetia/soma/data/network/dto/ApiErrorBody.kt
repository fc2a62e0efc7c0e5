/*
 * Decodes the message from an API error payload, with a default text when the field is missing.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(
    val error: String = "Erreur inconnue."
)
