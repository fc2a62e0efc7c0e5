/*
 * Lists the four cycle phases, each with a French display label.
 */
package com.sydetia.soma.domain

enum class CyclePhase(val label: String) {
    MENSTRUAL("Menstruelle"),
    FOLLICULAR("Folliculaire"),
    OVULATORY("Fenêtre fertile"),
    LUTEAL("Lutéale")
}
