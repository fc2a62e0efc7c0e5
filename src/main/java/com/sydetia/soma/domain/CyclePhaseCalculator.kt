/*
 * Maps a date to its day and phase within a cycle that repeats from the last period start. The
 * phase boundaries are counted back from the cycle end, so the cycle length moves the follicular
 * and ovulatory windows.
 */
package com.sydetia.soma.domain

import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min

object CyclePhaseCalculator {
    fun compute(
        lastPeriodStart: LocalDate,
        today: LocalDate,
        cycleLength: Int,
        menstrualDays: Int
    ): CycleDayInfo {
        val safeCycleLength = cycleLength.coerceAtLeast(1)
        val offset = ChronoUnit.DAYS.between(lastPeriodStart, today).toInt()
        // floorMod keeps dates before lastPeriodStart in range; an offset of -1 with length 28
        // gives day 28.
        val dayInCycle = Math.floorMod(offset, safeCycleLength) + 1
        val follicularStart = max(1, safeCycleLength - 19)
        val ovulatoryStart = min(safeCycleLength, safeCycleLength - 13)

        // With length 28 and 5 menstrual days, days 1–5 are menstrual, 6–8 follicular, 9–15
        // ovulatory and 16–28 luteal; menstrual is tested first, so it wins any overlap.
        val phase = when {
            dayInCycle <= menstrualDays -> CyclePhase.MENSTRUAL
            dayInCycle < follicularStart -> CyclePhase.FOLLICULAR
            dayInCycle <= ovulatoryStart -> CyclePhase.OVULATORY
            else -> CyclePhase.LUTEAL
        }
        return CycleDayInfo(dayInCycle = dayInCycle, phase = phase)
    }
}
