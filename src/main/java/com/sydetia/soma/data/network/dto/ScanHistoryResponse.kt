/*
 * Scan history payload, where a missing products key decodes to an empty list.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class ScanHistoryResponse(
    val products: List<ScannedProductDto> = emptyList(),
)
