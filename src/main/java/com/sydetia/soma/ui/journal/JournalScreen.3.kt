package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.SomaChip
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import java.time.LocalDate

fun weekStripLambda17(onSelectDate: (LocalDate) -> Unit, date: LocalDate) {
    onSelectDate(date)
}

@Composable
private fun JournalDailyContent(
    tab: String,
    data: JournalDayData,
    model: JournalViewModel,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = 20.dp,
            end = 20.dp,
            bottom = bottomChromeContentPadding(),
        ),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // The whole tab sits in one lazy item, so its parts are composed together rather than item
        // by item.
        item {
            // Any unknown tab key falls back to the notes tab.
            when (tab) {
                "energie" -> EnergieStressTab(data, model)
                "humeur" -> HumeurTab(data, model)
                "symptomes" -> SymptomesTab(data, model)
                else -> NotesTab(data, model)
            }
        }
    }
}

@Composable
private fun HumeurTab(data: JournalDayData, model: JournalViewModel) {
    SomaCard {
        SectionLabel("Humeur")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A chip shows as selected only when its key equals data.moodKey; a tap saves that
            // key.
            MOOD_KEYS.forEach { (key, label) ->
                SomaChip(label, data.moodKey == key, onClick = { model.saveMood(key) })
            }
        }
    }
}

@Composable
private fun SymptomesTab(data: JournalDayData, model: JournalViewModel) {
    // Local copy of the severities, reset only when data.date changes; a new data for the same
    // date keeps this map instead of replacing it.
    var sev by remember(data.date) { mutableStateOf(data.severities) }
    SomaCard {
        SectionLabel("Symptômes")
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A symptom with no entry in sev gets a null severity. A tap saves through the model,
            // then adds key to s to sev, replacing any earlier value for that key, so the chip
            // shows s.
            com.sydetia.soma.data.db.LEXIQUE_DOULEUR.entries.forEach { (key, label) ->
                SymptomChip(
                    label = label,
                    severity = sev[key],
                    onClick = { s -> model.saveSeverity(key, s); sev = sev + (key to s) },
                )
            }
        }
    }
}
