/*
 * Describes a serialized guide article; only published_at may be absent or null, and the other
 * four fields are required.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuideArticleDto(
    val slug: String,
    val category: String,
    val title: String,
    val content: String,
    val published_at: String? = null,
)
