/*
 * Serializable notification preferences whose snake_case property names serve as the serialized
 * keys.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

/**
 * Absent fields take defaults: period and ovulation reminders on, everything else off.
 */
@Serializable
data class NotificationSettingsDto(
    val period_reminder: Boolean = true,
    val ovulation_reminder: Boolean = true,
    val contraception_reminder: Boolean = false,
    val contraception_type: String? = null,
    val hydration_reminder: Boolean = false,
    val hide_notification_content: Boolean = false,
)
