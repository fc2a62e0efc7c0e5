/*
 * Fetches guide articles from the API, running each call through safeCall and returning only the
 * list or single article from the response.
 */
package com.sydetia.soma.data.repository

import com.sydetia.soma.data.network.SomaApiService
import com.sydetia.soma.data.network.dto.GuideArticleDto
import com.sydetia.soma.data.network.dto.GuideArticleSummaryDto
import com.sydetia.soma.data.network.safeCall

class GuideRepository(private val api: SomaApiService) {

    suspend fun getArticles(): List<GuideArticleSummaryDto> {
        return safeCall { api.getGuideList() }.articles
    }

    /**
     * The slug goes to getGuideArticle unchanged.
     */
    suspend fun getArticle(slug: String): GuideArticleDto {
        return safeCall { api.getGuideArticle(slug) }.article
    }
}
