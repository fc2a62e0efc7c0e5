/*
 * Describes one serialized sport session whose property names match the payload's snake_case keys.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportSessionDto(
    val id: Int,
    val profile_id: Int,
    val log_date: String,
    val activity_type: String,
    val duration_min: Int,
    val intensity: String,
    val feeling: Int? = null,
    val notes: String? = null,
)
