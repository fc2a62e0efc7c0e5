/*
 * Serializable plan prices; any plan missing from the input decodes as null.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PlansDto(
    val lifetime: PlanPriceDto? = null,
    val yearly: PlanPriceDto? = null,
    val monthly: PlanPriceDto? = null
)
