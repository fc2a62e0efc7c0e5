package com.sydetia.soma.ui.journal

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.somaBordeaux

@Composable
private fun EnergieStressTab(data: JournalDayData, model: JournalViewModel) {
    // Keyed on the date so switching days reloads the stored levels.
    var energie by remember(data.date) { mutableStateOf(data.energyLevel) }
    var stress by remember(data.date) { mutableStateOf(data.stressLevel) }

    SomaCard {
        Row(
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            SectionLabel("Énergie", modifier = Modifier.padding(bottom = 0.dp, top = 0.dp))
            // A level that is still null shows as "— / 10" instead of a number.
            Text(
                text = "${energie ?: "—"} / 10",
                color = somaBordeaux,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The local state is updated before saving, so the label changes at once.
        LevelBarRow(energie) { value ->
            energie = value
            // Each save sends both levels, so the current stress travels with the new energy;
            // stress may still be null if it was never set.
            model.saveEnergyStress(value, stress)
        }

        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 24.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            SectionLabel("Stress", modifier = Modifier.padding(bottom = 0.dp, top = 0.dp))
            Text(
                text = "${stress ?: "—"} / 10",
                color = somaBordeaux,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        LevelBarRow(stress) { value ->
            stress = value
            // Uses the local energie rather than data.energyLevel, so an energy change made
            // earlier on this day goes out with the new stress.
            model.saveEnergyStress(energie, value)
        }
    }
}
