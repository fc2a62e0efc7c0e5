/*
 * Serializable medication reminder for a profile, whose snake_case property names serve directly
 * as the JSON keys.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Only illness_log_id and dosage_notes have defaults, so only those keys may be absent when
 * decoding.
 */
@Serializable
data class MedicationReminderDto(
    val id: Int,
    val profile_id: Int,
    val category: String,
    val illness_log_id: Int? = null,
    val medication_name: String,
    val dosage_notes: String? = null,
    val reminder_time: String,
    val days_of_week: String,
    val is_active: Int,
    val created_at: String,
)
