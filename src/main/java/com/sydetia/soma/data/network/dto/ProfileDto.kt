/*
 * Serializable profile record whose snake_case property names are used directly as the JSON keys.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Keys absent from the input decode to the defaults given below.
 */
@Serializable
data class ProfileDto(
  val id: Int,
  val label: String,
  val birthdate: String? = null,
  val avg_cycle_length: Int = 28,
  val avg_period_length: Int = 5,
  val tracking_mode: String = "cycle",
  val goals: String? = null,
  val is_default: Boolean = false,
  val created_at: String? = null,
)
