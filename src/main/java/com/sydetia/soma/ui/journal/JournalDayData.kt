/*
 * Holds one day's journal entry as JournalViewModel builds it: a severity for each symptom key, an
 * optional mood with its energy and stress levels, and the note text.
 */
package com.sydetia.soma.ui.journal

import java.time.LocalDate

data class JournalDayData(
    val date: LocalDate,
    val severities: Map<String, Int>,
    val moodKey: String?,
    val energyLevel: Int?,
    val stressLevel: Int?,
    val notes: String
)
