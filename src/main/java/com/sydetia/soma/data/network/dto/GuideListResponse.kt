/*
 * Holds the article summaries decoded from a JSON body's "articles" key.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuideListResponse(
    val articles: List<GuideArticleSummaryDto> = emptyList(),
)
