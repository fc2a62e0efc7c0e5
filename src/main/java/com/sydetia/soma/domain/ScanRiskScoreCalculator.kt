/*
 * Turns a letter grade, a count of endocrine flags and a count of allergens into a 0–100 risk
 * score and its band. The grade sets the base, and each count adds a capped penalty.
 */
package com.sydetia.soma.domain

import kotlin.math.min

object ScanRiskScoreCalculator {
    private val gradeBase = mapOf(
        "a" to 5,
        "b" to 20,
        "c" to 40,
        "d" to 65,
        "e" to 90
    )

    fun compute(
        score: String?,
        endocrineFlagsCount: Int,
        allergensCount: Int
    ): ScanRiskScore {
        // Missing grade and unknown grade get different base values
        val base = score?.lowercase()?.let { gradeBase[it] } ?: if (score == null) 25 else 35
        // Caps at the penalty for two flags (50) and for three allergens (15).
        val endocrinePenalty = min(50, endocrineFlagsCount * 25)
        val allergensPenalty = min(15, allergensCount * 5)
        val safeScore = (base + endocrinePenalty + allergensPenalty).coerceIn(0, 100)

        // Grade c with one flag and two allergens gives 40+25+10 = 75, so BAD.
        val level = when {
            safeScore <= 33 -> ScanRiskLevel.GOOD
            safeScore <= 66 -> ScanRiskLevel.MEDIUM
            else -> ScanRiskLevel.BAD
        }
        return ScanRiskScore(
            score = safeScore,
            level = level
        )
    }
}
