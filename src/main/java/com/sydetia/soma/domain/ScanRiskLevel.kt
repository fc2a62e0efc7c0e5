/*
 * Three risk bands for a scan score, each with a French label.
 */
package com.sydetia.soma.domain

enum class ScanRiskLevel(val label: String) {
    GOOD("Plutôt bon"),
    MEDIUM("À surveiller"),
    BAD("À éviter")
}
