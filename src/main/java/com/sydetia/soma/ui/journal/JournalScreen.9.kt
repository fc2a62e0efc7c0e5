package com.sydetia.soma.ui.journal

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.IllnessLogDto
import com.sydetia.soma.data.network.dto.MedicationReminderDto
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard

// Lazy list content of the illness tab: episode entry form, logged episodes,
// filters and the medication reminders of the "maladie" category.
private fun LazyListScope.buildMaladieItems(
    model: JournalViewModel,
    maladieEpisodeInput: MutableState<String>,
    maladieDateInput: MutableState<String>,
    maladieNoteInput: MutableState<String>,
    maladieExtraInput: MutableState<String>,
    illnesses: State<UiState<List<IllnessLogDto>>>,
    maladieSearch: MutableState<String>,
    maladieFilter: MutableState<String>,
    maladieYearFilter: MutableState<String>,
    maladieSort: MutableState<String>,
    maladieTags: MutableState<Set<String>>,
    maladieSelectedId: MutableState<Int?>,
    medications: State<UiState<List<MedicationReminderDto>>>,
) {
    item { StatusCard("Archive maladie", "Photo, statut actuel, suivi rapide et médicaments liés.") }
    item {
        SomaCard {
            SectionLabel("Épisodes")
            OutlinedTextField(value = maladieEpisodeInput.value, onValueChange = { maladieEpisodeInput.value = it }, label = { Text("Maladie de sûreté *") }, modifier = Modifier.fillMaxWidth())
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                OutlinedTextField(value = maladieDateInput.value, onValueChange = { maladieDateInput.value = it }, label = { Text("Date") }, modifier = Modifier.weight(1f))
                OutlinedTextField(value = maladieNoteInput.value, onValueChange = { maladieNoteInput.value = it }, label = { Text("Note") }, modifier = Modifier.weight(1f))
            }
            OutlinedTextField(value = maladieExtraInput.value, onValueChange = { maladieExtraInput.value = it }, label = { Text("Tags (virgules ou espaces)") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            SomaButton("Ajouter l'épisode", style = SomaButtonStyle.Dark, onClick = {
                if (maladieEpisodeInput.value.isNotBlank() && maladieDateInput.value.isNotBlank()) {
                    model.addIllness(
                        date = maladieDateInput.value,
                        episode = maladieEpisodeInput.value,
                        note = maladieNoteInput.value.ifBlank { null },
                        extra = maladieExtraInput.value.ifBlank { null },
                    )
                    // The inputs are cleared right after the call, without waiting for its result.
                    // The date is left as is, so the next episode starts with the same date.
                    maladieEpisodeInput.value = ""
                    maladieNoteInput.value = ""
                    maladieExtraInput.value = ""
                }
            }, modifier = Modifier.padding(top = 14.dp))
        }
    }
    // Loading and error each show one card in place of the whole episode list.
    when (val state = illnesses.value) {
        is UiState.Loading -> item { LoadingCard() }
        is UiState.Error -> item { ErrorCard(state.message) }
        is UiState.Success -> items(state.data.size) { index ->
            val entry = state.data[index]
            // Taken from the first entry in list order that has a status, not from this entry, so
            // every card shows the same value. It falls back to "Non renseigné" when no entry has
            // one.
            val latestStatus = state.data.firstOrNull { it.status != null }?.status ?: "Non renseigné"
            // Also the first preview in the whole list. It is null when no entry has one, and the
            // image block below is then skipped.
            val latestPreview = state.data.firstOrNull { it.preview_url != null }?.preview_url
            // Items are keyed by index only, so this remembered detail stays with the list
            // position, not with the entry, when the list changes.
            var detailJson by remember { mutableStateOf<String?>(null) }
            var detailBusy by remember { mutableStateOf(false) }
            // Taps are disabled while a load is running so loads cannot overlap. Only the callback
            // clears the flag.
            SomaCard(modifier = Modifier.clickable(enabled = !detailBusy) {
                detailBusy = true
                model.loadIllnessDetail(entry.episode) { detailJson = it; detailBusy = false }
            }) {
                Text(entry.episode, style = MaterialTheme.typography.titleMedium)
                Text("Statut : $latestStatus", style = MaterialTheme.typography.labelSmall)
                Text("Notes : ${entry.notes ?: "—"}", style = MaterialTheme.typography.bodySmall)
                Text("Tags : ${entry.tags ?: "—"}", style = MaterialTheme.typography.labelSmall)
                // A null asset list counts as zero files.
                Text("Fichiers associés : ${entry.assets?.size ?: 0}", style = MaterialTheme.typography.labelSmall)
                // Only the first linked asset is shown, and only when the asset list is non-null
                // and non-empty.
                entry.assets?.firstOrNull()?.let { asset ->
                    Text("Découverte : ${asset.asset_slug}", style = MaterialTheme.typography.labelSmall)
                    Text("Risques : ${asset.risques_courants}\nTraitement : ${asset.traitement_courant}", style = MaterialTheme.typography.bodySmall)
                    Button(onClick = { model.openAsset(asset.id) { } }, modifier = Modifier.padding(top = 8.dp)) { Text("Ouvrir le détail entomologique") }
                }
                entry.preview_url?.let { preview ->
                    AssistedAsyncImage(url = preview, contentDescription = entry.episode)
                }
                // Shows the placeholder until a load completes for this position.
                Text("Détail suivi : ${detailJson ?: "Tapé pour charger le détail"}", style = MaterialTheme.typography.labelSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), modifier = Modifier.padding(top = 10.dp)) {
                    // The status labels are passed to the model verbatim, so they must match what
                    // the model expects.
                    Button(onClick = { model.updateIllnessStatus(entry.id, "En soins") }) { Text("En soins") }
                    Button(onClick = { model.updateIllnessStatus(entry.id, "Guéri") }) { Text("Guéri") }
                    Button(onClick = { model.updateIllnessStatus(entry.id, "Mort") }) { Text("Mort") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                    // Read-only mirror of the shared latest status. Edits are ignored.
                    OutlinedTextField(value = latestStatus, onValueChange = { }, readOnly = true, label = { Text("Traitement récent") }, modifier = Modifier.weight(1f))
                }
                latestPreview?.let { preview ->
                    AssistedAsyncImage(url = preview, contentDescription = "Dernière photo")
                }
            }
        }
    }
    item {
        SomaCard {
            SectionLabel("Filtres")
            OutlinedTextField(value = maladieSearch.value, onValueChange = { maladieSearch.value = it }, label = { Text("Recherche hors ligne") }, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(value = maladieFilter.value, onValueChange = { maladieFilter.value = it }, label = { Text("Filtre rapide (tag/liste)") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            OutlinedTextField(value = maladieYearFilter.value, onValueChange = { maladieYearFilter.value = it }, label = { Text("Année") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
            OutlinedTextField(value = maladieSort.value, onValueChange = { maladieSort.value = it }, label = { Text("Tri (date/maladie/vitesse/famille)") }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp))
        }
    }
    item { SectionLabel("Maladies de sûreté liées à la journalisation") }
    when (val state = medications.value) {
        is UiState.Loading -> item { LoadingCard() }
        is UiState.Error -> item { ErrorCard(state.message) }
        is UiState.Success -> {
            // Only the exact, case-sensitive category "maladie" is kept. If nothing matches, the
            // section shows just its label.
            val list = state.data.filter { it.category == "maladie" }
            items(list.size) { index ->
                val note = list[index]
                SomaCard {
                    Text(note.species_slug, style = MaterialTheme.typography.titleMedium)
                    Text("${note.pathogen} · ${note.prophylaxis}", style = MaterialTheme.typography.labelSmall)
                    Text("Note : ${note.note}", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
