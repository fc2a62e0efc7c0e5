package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.theme.somaNavy

private val JOURNAL_TABS = listOf(
    "humeur" to "Humeur",
    "symptomes" to "Symptômes",
    "energie" to "Énergie & Stress",
    "notes" to "Note libre",
    "maladie" to "Maladie",
    "psycho" to "Psycho",
)

/**
 * These keys must match the first elements of JOURNAL_TABS; a key absent here hides the week strip
 * for that tab.
 */
private val DAILY_TABS = setOf("humeur", "symptomes", "energie", "notes")

/**
 * "tue" and "wed" share the letter "M", so days are told apart by key, never by letter.
 */
private val WEEK_DAYS = listOf(
    "mon" to "L",
    "tue" to "M",
    "wed" to "M",
    "thu" to "J",
    "fri" to "V",
    "sat" to "S",
    "sun" to "D",
)

private val WEEK_DAY_LABELS = mapOf(
    "mon" to "Lun",
    "tue" to "Mar",
    "wed" to "Mer",
    "thu" to "Jeu",
    "fri" to "Ven",
    "sat" to "Sam",
    "sun" to "Dim",
)

private val ALL_DAYS = WEEK_DAYS.map { it.first }.toSet()

@Composable
fun JournalScreen() {
    val container = LocalAppContainer.current
    val model: JournalViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                JournalViewModel(container.journalRepository) as T
        },
    )
    val state by model.state.collectAsState()
    val selectedDate by model.selectedDate.collectAsState()
    // Held in composition, not in the model, so the chosen tab falls back to "humeur" whenever the
    // screen leaves composition.
    var tab by remember { mutableStateOf("humeur") }

    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top) {
        Text(
            "Journal",
            style = MaterialTheme.typography.headlineMedium,
            color = somaNavy,
            modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 12.dp),
        )

        JournalTabRow(tab) { tab = it }

        // The week strip is only shown for the daily tabs.
        if (tab in DAILY_TABS) {
            // The bound reference is remembered so WeekStrip gets the same function instance on
            // each recomposition; it is rebuilt only when the model changes.
            WeekStrip(selectedDate, remember(model) { model::selectDate })
        }

        // Only the daily tabs wait on state; "maladie" and "psycho" render whether it is loading,
        // failed or loaded.
        when (tab) {
            "maladie" -> MaladieTab(model)
            "psycho" -> PsychoTab(model)
            else -> when (val s = state) {
                is UiState.Loading -> FullScreenLoading(Modifier.fillMaxSize())
                is UiState.Error -> ErrorBanner(s.message, Modifier.padding(20.dp))
                is UiState.Success -> JournalDailyContent(tab, s.data, model)
            }
        }
    }
}
