/*
 * Holds one logged meal; kotlinx.serialization uses these snake_case property names as keys.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MealDto(
    val id: Int,
    val profile_id: Int,
    val logged_at: String,
    val meal_type: String,
    val description: String
)
