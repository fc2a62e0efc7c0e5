/*
 * Bundles four dashboard values; mood label and energy level may be null, the two counts may not.
 */
package com.sydetia.soma.ui.dashboard

data class TodayLogSummary(
    val moodLabel: String?,
    val energyLevel: Int?,
    val symptomsCount: Int,
    val waterMl: Int,
)
