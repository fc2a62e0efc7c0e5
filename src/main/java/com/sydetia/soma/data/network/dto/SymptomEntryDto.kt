/*
 * Serializable record of one symptom's severity, logged for a profile on a given date.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SymptomEntryDto(
    val id: Int,
    val profile_id: Int,
    val log_date: String,
    val symptom_key: String,
    val severity: Int,
)
