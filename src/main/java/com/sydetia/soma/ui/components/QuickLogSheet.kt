/*
 * Shows a modal bottom sheet for logging today's flow, mood and common symptoms, keeping every
 * choice in local Compose state until the save button is pressed. Each option list pairs a stored
 * value with a French label. Chips display the label and write the value into state. A view model
 * built from the app container's cycle and journal repositories receives the current selections on
 * save, together with the dismiss callback and a callback that sets the error banner. Flow is
 * single-choice with a default, mood is optional and can be deselected, and symptoms form a
 * toggled set.
 */
package com.sydetia.soma.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.theme.somaTextBody
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The first element of each pair is what goes into state and on to save. The second is only the
 * visible chip text.
 */
private val FLOW_OPTIONS = listOf(
    "none" to "Aucun",
    "light" to "Léger",
    "medium" to "Moyen",
    "heavy" to "Abondant",
)

private val QUICK_SYMPTOMS = listOf(
    "cramps" to "Crampes",
    "fatigue" to "Fatigue",
    "headache" to "Migraine",
    "acne" to "Acné",
    "bloating" to "Ballonnements",
)

private val MOOD_OPTIONS = listOf(
    "happy" to "Rayonnante",
    "calm" to "Sereine",
    "neutral" to "Neutre",
    "sad" to "Sensible",
    "irritable" to "Irritable",
    "anxious" to "Anxieuse",
)

@OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
@Composable
fun QuickLogSheet(onDismiss: () -> Unit) {
    val container = LocalAppContainer.current
    // viewModel() calls the factory only when its owner's store has no QuickLogViewModel yet, so
    // the repositories are read from the container at first creation.
    val vm: QuickLogViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because create ignores modelClass and always builds a
            // QuickLogViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                QuickLogViewModel(container.cycleRepository, container.journalRepository) as T
        },
    )

    // Flow defaults to "none" and can only be replaced by another option value, so it is never
    // null when passed to save.
    var flow by remember { mutableStateOf("none") }
    // Null means no mood was chosen. Tapping the selected mood chip returns it to null.
    var mood by remember { mutableStateOf<String?>(null) }
    // Each toggle assigns a new set instead of mutating the old one, so the state change is seen
    // and the chips recompose.
    var symptoms by remember { mutableStateOf(emptySet<String>()) }
    // This is set only through the callback handed to vm.save. A non-null value shows the
    // ErrorBanner above the buttons.
    var error by remember { mutableStateOf<String?>(null) }

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 22.dp, vertical = 4.dp),
        ) {
            Text("Note du jour", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Normal)
            // The pattern gives the full French weekday, the unpadded day number and the full
            // month name. It is computed from the device clock on each recomposition.
            Text(
                LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE d MMMM", Locale.FRENCH)) +
                    " · 20 secondes suffisent.",
                style = MaterialTheme.typography.bodyMedium,
                color = somaTextBody,
                modifier = Modifier.padding(top = 4.dp, bottom = 20.dp),
            )

            SectionLabel("Flux")
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth().padding(bottom = 20.dp),
            ) {
                // Each of the four chips gets weight 1f, so each takes a quarter of the row's
                // width after spacing.
                FLOW_OPTIONS.forEach { (value, label) ->
                    SomaChip(
                        label = label,
                        selected = flow == value,
                        onClick = { flow = value },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            SectionLabel("Humeur")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(bottom = 20.dp),
            ) {
                MOOD_OPTIONS.forEach { (value, label) ->
                    SomaChip(label = label, selected = mood == value, onClick = { mood = if (mood == value) null else value })
                }
            }

            SectionLabel("Symptômes fréquents")
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                modifier = Modifier.padding(bottom = 24.dp),
            ) {
                // A tap removes the value if it is present and adds it otherwise, building a new
                // set with minus or plus.
                QUICK_SYMPTOMS.forEach { (value, label) ->
                    SomaChip(
                        label = label,
                        selected = value in symptoms,
                        onClick = { symptoms = if (value in symptoms) symptoms - value else symptoms + value },
                    )
                }
            }

            error?.let { ErrorBanner(it) }
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top, modifier = Modifier.padding(bottom = 20.dp)) {
                // Weights 0.4 and 0.6 split the remaining width 40/60 between the dismiss and save
                // buttons.
                SomaButton("Plus tard", onClick = onDismiss, style = SomaButtonStyle.Outline, modifier = Modifier.weight(0.4f))
                SomaButton(
                    "Enregistrer",
                    onClick = { vm.save(flow, mood, symptoms, onDismiss) { error = it } },
                    style = SomaButtonStyle.Primary,
                    modifier = Modifier.weight(0.6f),
                )
            }
        }
    }
}
