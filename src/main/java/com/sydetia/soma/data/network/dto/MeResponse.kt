/*
 * Serializable response carrying the user, their profiles, the active profile id and notification
 * settings.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(
    val user: UserDto,
    val profiles: List<ProfileDto> = emptyList(),
    val active_profile_id: Int? = null,
    val notification_settings: NotificationSettingsDto = NotificationSettingsDto(),
    val vapid_public_key: String? = null,
)
