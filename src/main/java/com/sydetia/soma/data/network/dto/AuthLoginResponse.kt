/*
 * Decodes a login reply; missing fields default to success with no PIN required.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthLoginResponse(
    val ok: Boolean = true,
    val pin_required: Boolean = false
)
