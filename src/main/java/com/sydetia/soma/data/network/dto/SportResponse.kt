/*
 * Holds decoded sport sessions; a missing sessions field decodes as an empty list.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class SportResponse(
    val sessions: List<SportSessionDto> = emptyList(),
)
