/*
 * Serializable record of one dated body-measurement entry for a profile, with each measurement
 * held as an optional string.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input without them still decodes.
 */
@Serializable
data class MeasurementDto(
    val id: Int,
    val profile_id: Int,
    val log_date: String,
    val weight_kg: String? = null,
    val waist_cm: String? = null,
    val hips_cm: String? = null,
    val chest_cm: String? = null,
    val thigh_cm: String? = null,
    val arm_cm: String? = null
)
