/*
 * Holds a risk score clamped to 0–100 together with its band.
 */
package com.sydetia.soma.domain

data class ScanRiskScore(
    val score: Int,
    val level: ScanRiskLevel
)
