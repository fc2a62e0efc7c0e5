/*
 * Holds one user record exchanged over the network, decoded and encoded by kotlinx.serialization.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Only id and email must be present when decoding; any other missing field takes its default.
 */
@Serializable
data class UserDto(
    val id: Int,
    val email: String,
    val username: String? = null,
    val is_premium: Boolean = false,
    val premium_type: String = "none",
    val has_pin: Boolean = false,
    val onboarding_completed: Boolean = false,
    val created_at: String? = null
)
