/*
 * Shows a month calendar of cycle days, loaded through a CalendarViewModel built from the app
 * container's cycleRepository. CalendarScreen observes the view model's state and currentMonth and
 * draws a month-switching card, a day grid, the logged cycles and an add button. Tapping a day or
 * the button stores a date in editDay, which opens LogDaySheet. Saving sends the ISO date string,
 * flow level and note to vm.logDay and closes the sheet. MonthGrid lays days out Monday first and
 * fills days whose entry has a flow level other than "none".
 */
package com.sydetia.soma.ui.cycle

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.data.network.dto.CycleDayDto
import com.sydetia.soma.data.network.dto.CycleResponse
import com.sydetia.soma.ui.components.AnnotationLabel
import com.sydetia.soma.ui.components.CircleIconButton
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.Greeting
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.SomaChip
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaPeach2
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaTextLabel
import com.sydetia.soma.ui.theme.somaTextMuted

import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale

@Composable
fun CalendarScreen() {
    val container = LocalAppContainer.current
    // The factory ignores modelClass and always returns a CalendarViewModel, so the unchecked cast
    // holds only because viewModel asks it for that type. viewModel keeps the instance per owner,
    // so the factory runs once, not on every recomposition.
    val vm: CalendarViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T = CalendarViewModel(container.cycleRepository) as T
    })
    val state by vm.state.collectAsState()
    val month by vm.currentMonth.collectAsState()
    // Holds both whether the log sheet is open and which day it edits; null means closed.
    var editDay by remember { mutableStateOf<LocalDate?>(null) }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 4.dp, bottom = bottomChromeContentPadding()),
    ) {
        item { Greeting("ton calendrier/", "synchro iOS", "Calendrier") }
        item {
            SomaCard {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                    // Passes -1 here and +1 on the right arrow to the view model, which updates
                    // currentMonth; the grid and title follow through the collected state.
                    CircleIconButton(background = somaPeach2, size = 34.dp, onClick = { vm.changeMonth(-1) }) {
                        Icon(Icons.Default.ChevronLeft, null, modifier = Modifier.size(18.dp), tint = somaNavy)
                    }
                    // French month names come back lowercase, so the first letter is capitalised:
                    // "janvier" becomes "Janvier", followed by the year.
                    Text(
                        "${month.month.getDisplayName(TextStyle.FULL, Locale.FRENCH).replaceFirstChar(Char::uppercase)} ${month.year}",
                        color = somaNavy, style = MaterialTheme.typography.titleLarge,
                    )
                    CircleIconButton(background = somaPeach2, size = 34.dp, onClick = { vm.changeMonth(1) }) {
                        Icon(Icons.Default.ChevronRight, null, modifier = Modifier.size(18.dp), tint = somaNavy)
                    }
                }
                // Only the grid area swaps between loading, error and content, so the header
                // arrows stay usable while a month loads or fails.
                when (val s = state) {
                    is UiState.Loading -> FullScreenLoading()
                    is UiState.Error -> ErrorBanner(s.message)
                    is UiState.Success -> MonthGrid(month, s.data.days, onDayClick = { editDay = it })
                }
            }
        }
        item { AnnotationLabel("+ cliquer une date pour corriger son état") }
        item { AnnotationLabel("+ jours bordeaux = saignants · peau colorée = règles ajustées") }
        // Logged cycles
        if (state is UiState.Success) {
            // The explicit cast is needed because state is a delegated property, which Kotlin
            // cannot smart-cast even after the is check above.
            val cycles = (state as UiState.Success<CycleResponse>).data.cycles
            items(cycles.size) { i ->
                val c = cycles[i]
                SomaCard(modifier = Modifier.padding(bottom = 10.dp), padding = 14.dp) {
                    // A cycle without end_date is shown as still running ("en cours"), and a null
                    // cycle_length gets the same wording on the next line.
                    Text("${c.start_date}${if (c.end_date != null) " → ${c.end_date}" else " (en cours)"}",
                        color = somaNavy, style = MaterialTheme.typography.bodyLarge)
                    Text(c.cycle_length?.let { "cycle de $it jours" } ?: "cycle en cours",
                        color = somaTextMuted, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(top = 2.dp))
                }
            }
        }
        item {
            // Opens the sheet on today's date; the user picks the flow there.
            SomaButton("+ Ajouter des règles passées", style = SomaButtonStyle.Dashed,
                onClick = { editDay = LocalDate.now() }, modifier = Modifier.padding(top = 6.dp))
        }
    }

    // The sheet stays composed only while editDay is non-null, and both dismiss and save reset it.
    // Leaving composition also discards the sheet's remembered flow and notes, so each opening
    // starts empty.
    editDay?.let { date ->
        LogDaySheet(date = date, onDismiss = { editDay = null }, onSave = { flow, note ->
            vm.logDay(date.toString(), flow, note); editDay = null
        })
    }
}

@Composable
internal fun LegendDot(label: String, color: androidx.compose.ui.graphics.Color) {
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(99.dp))
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 12.dp, vertical = 7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(Modifier.size(8.dp).clip(androidx.compose.foundation.shape.CircleShape).background(color))
        Text(label, color = somaTextBody, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 7.dp))
    }
}

@Composable
private fun MonthGrid(month: YearMonth, map: Map<String, CycleDayDto>, onDayClick: (LocalDate) -> Unit) {
    // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so subtracting 1 gives the number of
    // blank cells before day 1; a month starting on a Wednesday gets 2.
    val firstDow = (month.atDay(1).dayOfWeek.value) - 1 // Monday=0
    val len = month.lengthOfMonth()
    Column(modifier = Modifier.padding(top = 12.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
            listOf("L", "M", "M", "J", "V", "S", "D").forEach {
                Text(it, modifier = Modifier.weight(1f), textAlign = TextAlign.Center,
                    color = somaTextMuted, style = MaterialTheme.typography.bodySmall)
            }
        }
        // The rows needed are ceil((firstDow + len) / 7), computed as (firstDow + len + 6) / 7 in
        // integer division, at 46 dp each. With firstDow 6 and 31 days that is 43 / 7 = 6 rows, or
        // 276 dp. A fixed height is required because a lazy grid inside a LazyColumn item cannot
        // be measured with unbounded height.
        androidx.compose.foundation.lazy.grid.LazyVerticalGrid(
            columns = androidx.compose.foundation.lazy.grid.GridCells.Fixed(7),
            modifier = Modifier.fillMaxWidth().height(((firstDow + len + 6) / 7 * 46).dp),
        ) {
            // Empty placeholders shift day 1 under its weekday column.
            items(firstDow) { Spacer(Modifier) }
            items(len) { idx ->
                val d = idx + 1
                val date = month.atDay(d)
                // The map is keyed by ISO strings, which LocalDate.toString produces as
                // year-month-day, so keys must use that exact format to match.
                val entry = map[date.toString()]
                // A missing entry, a null flow_level and "none" all leave the day uncoloured; any
                // other value, including unknown ones, fills it bordeaux.
                val isRed = entry != null && entry.flow_level != null && entry.flow_level != "none"
                // Read on each recomposition using the system default time zone, so the outline
                // moves if the date changes while the screen is shown.
                val isToday = date == LocalDate.now()
                Box(
                    modifier = Modifier
                        .aspectRatio(1f)
                        .padding(3.dp)
                        .clip(RoundedCornerShape(13.dp))
                        .background(if (isRed) somaBordeaux else androidx.compose.ui.graphics.Color.Transparent)
                        .then(if (isToday) Modifier.border(2.dp, somaNavy, RoundedCornerShape(13.dp)) else Modifier)
                        .clickable { onDayClick(date) },
                    contentAlignment = Alignment.Center,
                ) {
                    Text("$d", color = if (isRed) androidx.compose.ui.graphics.Color.White else somaNavy, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun LogDaySheet(date: LocalDate, onDismiss: () -> Unit, onSave: (String?, String?) -> Unit) {
    // Starts unselected; saving without tapping a chip sends a null flow.
    var flow by remember { mutableStateOf<String?>(null) }
    var notes by remember { mutableStateOf("") }
    // Each pair maps the value sent on save to its French chip label.
    val opts = listOf("none" to "Aucun", "light" to "Léger", "medium" to "Moyen", "heavy" to "Abondant")
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(horizontal = 22.dp, vertical = 4.dp)) {
            Text(date.toString(), color = somaNavy, style = MaterialTheme.typography.headlineSmall)
            Text("Flux", color = somaTextLabel, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 18.dp, bottom = 9.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Tapping a chip replaces the selection; tapping the selected chip again leaves it
                // selected, so there is no way back to null.
                opts.forEach { (v, l) ->
                    SomaChip(label = l, selected = flow == v, onClick = { flow = v }, modifier = Modifier.weight(1f))
                }
            }
            // Empty or whitespace-only notes are sent as null. Closing the sheet is left to the
            // caller's onSave, which clears editDay.
            SomaButton("Enregistrer", style = SomaButtonStyle.Primary, onClick = { onSave(flow, notes.ifBlank { null }) },
                modifier = Modifier.padding(top = 20.dp, bottom = 20.dp))
        }
    }
}
