package com.sydetia.soma.ui.dashboard

import com.sydetia.soma.data.network.dto.GuideArticleSummaryDto
import com.sydetia.soma.data.network.dto.PredictionsDto
import com.sydetia.soma.data.network.dto.ProfileDto
import com.sydetia.soma.domain.CycleDayInfo

/** Agregat de tout ce que le tableau de bord affiche. */
data class DashboardData(
    val profile: ProfileDto?,
    val predictions: PredictionsDto?,
    val cycleDayInfo: CycleDayInfo?,
    val cycleCount: Int,
    val today: TodayLogSummary,
    val guideTeaser: GuideArticleSummaryDto?,
    val isPremium: Boolean,
)
