/*
 * Serializable nutrition payload of meals and cravings, where each list decodes as empty when
 * absent.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class NutritionResponse(
    val meals: List<MealDto> = emptyList(),
    val cravings: List<CravingDto> = emptyList(),
)
