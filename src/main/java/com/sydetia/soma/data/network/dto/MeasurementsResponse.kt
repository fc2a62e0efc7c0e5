/*
 * Decodes a response holding a list of measurements; an absent key yields an empty list.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeasurementsResponse(
    val measurements: List<MeasurementDto> = emptyList(),
)
