/*
 * Wraps illness log entries for serialization; a missing list decodes as empty.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class IllnessResponse(
    val illnesses: List<IllnessLogDto> = emptyList(),
)
