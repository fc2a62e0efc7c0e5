/*
 * Describes a serialized cycle payload; every field has a default, so a response missing any of
 * these keys still decodes.
 */
package com.sydetia.soma.data.network.dto

import com.sydetia.soma.data.network.CycleDaysMapSerializer
import kotlinx.serialization.Serializable

@Serializable
data class CycleResponse(
    val cycles: List<CycleDto> = emptyList(),
    val predictions: PredictionsDto? = null,
    @Serializable(with = CycleDaysMapSerializer::class)
    val days: Map<String, CycleDayDto> = emptyMap(),
)
