/*
 * Serializable reply: a success flag, true when absent, plus an optional profile id.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(
    val ok: Boolean = true,
    val profile_id: Int? = null,
)
