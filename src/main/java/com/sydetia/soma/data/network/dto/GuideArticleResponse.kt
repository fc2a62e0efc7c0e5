/*
 * Wraps one GuideArticleDto under the JSON key "article" for kotlinx.serialization decoding.
 */
package com.sydetia.soma.data.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class GuideArticleResponse(
    val article: GuideArticleDto,
)
