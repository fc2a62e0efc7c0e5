package com.sydetia.soma.ui.journal

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.somaBorderTextarea
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaCream
import com.sydetia.soma.ui.theme.somaDotInactive
import com.sydetia.soma.ui.theme.somaDotInactiveBorder
import com.sydetia.soma.ui.theme.somaNavy

// Symptom card content, which lets the user rate each symptom from one to five
// (tapping the current level clears it), and the free-note tab with its save button.
@Composable
private fun ColumnScope.SymptomsSection(symptoms: MutableState<Map<String, Int>>, vm: JournalViewModel) {
    SectionLabel("Symptômes")
    SYMPTOM_KEYS.forEach { (key, label) ->
        val current = symptoms.value[key] ?: 0
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
                color = somaNavy,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.Top) {
                for (level in 1..5) {
                    // Dots up to the current level are filled, so level 3 fills dots 1 to 3.
                    val active = current >= level
                    Box(
                        modifier = Modifier
                            .size(19.dp)
                            .clip(CircleShape)
                            .background(if (active) somaBordeaux else somaDotInactive)
                                .then(if (!active) Modifier.border(BorderStroke(1.dp, somaDotInactiveBorder), CircleShape) else Modifier)
                            .clickable {
                                // Tapping the dot that matches the current level clears the
                                // symptom to 0. Any other dot sets that level, so with current 3,
                                // tapping 3 gives 0 and tapping 2 gives 2.
                                val newLevel = if (current == level) 0 else level
                                // Assigning a new map, rather than mutating in place, changes the
                                // state value and triggers recomposition.
                                symptoms.value = symptoms.value + (key to newLevel)
                                // Zero levels are dropped before saving, so a cleared symptom is
                                // left out of the saved map while local state still holds it as 0.
                                val toSave = symptoms.value.filter { it.value > 0 }
                                vm.saveSymptoms(toSave)
                            },
                    )
                }
            }
        }
    }
}

// ── NOTES TAB ────────────────────────────────────────────────────────────────

@Composable
private fun NotesTab(data: JournalDayData, vm: JournalViewModel) {
    // Keyed on data.date so the draft resets to the stored note when the day changes. Otherwise
    // unsaved text would carry over to another day.
    val notes = remember(data.date) { mutableStateOf(data.notes) }

    SomaCard {
        SectionLabel("Note libre")
        OutlinedTextField(
            value = notes.value,
            onValueChange = { notes.value = it },
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text("Vos notes du jour…") },
            minLines = 4,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedContainerColor = somaCream,
                unfocusedContainerColor = somaCream,
                focusedBorderColor = somaBordeaux,
                unfocusedBorderColor = somaBorderTextarea,
            ),
        )
        SomaButton(
            text = "Enregistrer la note",
            onClick = { vm.saveNotes(notes.value) },
            style = SomaButtonStyle.Primary,
            modifier = Modifier.padding(top = 14.dp),
        )
    }
}
