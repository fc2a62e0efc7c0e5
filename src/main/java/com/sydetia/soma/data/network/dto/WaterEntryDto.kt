/*
 * Serializable record of one logged water intake, amount in millilitres, per profile.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * A missing container_type field decodes as null.
 */
@Serializable
data class WaterEntryDto(
    val id: Int,
    val profile_id: Int,
    val logged_at: String,
    val amount_ml: Int,
    val container_type: String? = null,
)
