/*
 * Illness record for one profile; end date and notes are optional, defaulting to null.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class IllnessLogDto(
    val id: Int,
    val profile_id: Int,
    val start_date: String,
    val end_date: String? = null,
    val illness_name: String,
    val notes: String? = null,
    val created_at: String
)
