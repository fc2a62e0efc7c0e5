/*
 * Holds six cycle prediction dates as unparsed strings.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing.
 */
@Serializable
data class PredictionsDto(
    val last_period_start: String,
    val next_period_start: String,
    val next_period_end: String,
    val ovulation_date: String,
    val fertile_start: String,
    val fertile_end: String
)
