/*
 * Serializable mood log entry where only id, profile_id and log_date must be present, and the
 * other fields default to null.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MoodEntryDto(
    val id: Int,
    val profile_id: Int,
    val log_date: String,
    val mood_key: String? = null,
    val energy_level: Int? = null,
    val stress_level: Int? = null,
)
