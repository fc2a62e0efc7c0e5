/*
 * Water entries and total millilitres; absent fields decode as an empty list or zero.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class HydrationResponse(
    val entries: List<WaterEntryDto> = emptyList(),
    val total_ml: Int = 0
)
