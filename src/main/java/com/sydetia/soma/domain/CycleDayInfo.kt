/*
 * Pairs a one-based day within the cycle with its computed phase.
 */
package com.sydetia.soma.domain

data class CycleDayInfo(
    val dayInCycle: Int,
    val phase: CyclePhase
)
