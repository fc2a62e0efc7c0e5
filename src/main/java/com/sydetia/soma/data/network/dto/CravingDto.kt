/*
 * Carries one craving record; every field except notes must be present to decode.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class CravingDto(
    val id: Int,
    val profile_id: Int,
    val log_date: String,
    val craving_type: String,
    val notes: String? = null
)
