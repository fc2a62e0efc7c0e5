/*
 * Serializable plan price; interval may be absent, interval_count defaults to one, and
 * monthly_equivalent is required.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlanPriceDto(
    val amount: Double,
    val currency: String,
    val interval: String? = null,
    val interval_count: Int = 1,
    val monthly_equivalent: Double,
)
