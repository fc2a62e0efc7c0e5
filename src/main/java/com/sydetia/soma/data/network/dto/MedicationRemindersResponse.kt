/*
 * Serializable wrapper for reminder DTOs; a missing reminders key decodes as an empty list.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedicationRemindersResponse(
    val reminders: List<MedicationReminderDto> = emptyList()
)
