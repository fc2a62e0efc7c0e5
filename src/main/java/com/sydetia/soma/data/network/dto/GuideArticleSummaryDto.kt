/*
 * Carries one guide article's slug, category and title, decoded by kotlinx.serialization.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuideArticleSummaryDto(
    val slug: String,
    val category: String,
    val title: String,
)
