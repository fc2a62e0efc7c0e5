/*
 * Serializable step record; absent fields decode as null, except steps, which defaults to zero.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class StepsDto(
    val id: Int? = null,
    val profile_id: Int? = null,
    val log_date: String? = null,
    val steps: Int = 0,
    val source: String? = null
)
