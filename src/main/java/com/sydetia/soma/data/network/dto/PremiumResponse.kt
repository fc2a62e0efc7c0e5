/*
 * Models a premium-status payload with flags, a type string and nested plans.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Property names are used unchanged as the serialized keys.
 */
@Serializable
data class PremiumResponse(
    val is_premium: Boolean,
    val premium_type: String,
    val stripe_configured: Boolean,
    val plans: PlansDto,
)
