/*
 * Carries one cycle record through kotlinx serialization for the network layer.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Only id, profile_id and start_date are required; any field left out decodes as null.
 */
@Serializable
data class CycleDto(
    val id: Int,
    val profile_id: Int,
    val start_date: String,
    val end_date: String? = null,
    val cycle_length: Int? = null,
    val period_length: Int? = null,
    val notes: String? = null,
    val created_at: String? = null,
)
