/*
 * Builds a three-tab body-tracking screen in which every tab reads from and writes to one
 * CorpsViewModel, built from four repositories of the app container. CorpsScreen holds the
 * selected tab key and shows MeasurementsTab, SportTab or NutritionTab. Each tab collects the
 * model's UiState values and branches on Loading, Error and Success. Form inputs are kept as text
 * state inside each tab and are parsed only when a button is pressed, which calls a model method
 * and then clears the fields. The measurements tab also draws a weight trend through WeightChart,
 * and the meals tab passes the scan action back to the caller through onScan.
 */
package com.sydetia.soma.ui.corps

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.components.ErrorBanner
import com.sydetia.soma.ui.components.SectionLabel
import com.sydetia.soma.ui.components.SomaButton
import com.sydetia.soma.ui.components.SomaButtonStyle
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.components.bottomChromeContentPadding
import com.sydetia.soma.ui.theme.somaBordeaux
import com.sydetia.soma.ui.theme.somaCorpsInactiveText
import com.sydetia.soma.ui.theme.somaCorpsTrackBg
import com.sydetia.soma.ui.theme.somaGreen
import com.sydetia.soma.ui.theme.somaNavy
import com.sydetia.soma.ui.theme.somaTextBody
import com.sydetia.soma.ui.theme.somaWaterSelected

/**
 * Each pair is a routing key and its displayed label. CorpsScreen stores and matches on the key,
 * so a new tab needs a matching branch in the when below.
 */
private val tabs = listOf("mens" to "Mensurations", "sport" to "Sport", "alim" to "Assiette")

@Composable
fun CorpsScreen(onScan: () -> Unit = {}) {
    // The container comes from a composition local, so CorpsScreen must sit under a provider of
    // LocalAppContainer.
    val container = LocalAppContainer.current
    // The factory runs only when no CorpsViewModel exists yet for the current ViewModelStoreOwner.
    // Later recompositions get the same instance, so all three tabs share its state.
    val model: CorpsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            CorpsViewModel(
                container.measurementsRepository,
                container.sportRepository,
                container.nutritionRepository,
                container.hydrationRepository
            ) as T
    })
    // The screen starts on the measurements tab, and the choice is held in composition memory
    // through remember.
    var selectedTab by remember { mutableStateOf("mens") }

    Column(Modifier.fillMaxSize()) {
        Text("Corps", modifier = Modifier.padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 14.dp), color = somaNavy, style = MaterialTheme.typography.headlineMedium)
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(99.dp))
                .background(somaCorpsTrackBg)
                .padding(all = 4.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each label gets weight 1f so the three pills split the track evenly. Only the
            // selected pill gets the surface background over the track colour.
            tabs.forEach { (key, label) ->
                val selected = selectedTab == key
                Text(
                    label,
                    modifier = Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(99.dp))
                        .background(if (selected) MaterialTheme.colorScheme.surface else Color.Transparent)
                        .clickable { selectedTab = key }
                        .padding(vertical = 9.dp),
                    color = if (selected) somaNavy else somaCorpsInactiveText,
                    style = MaterialTheme.typography.bodyMedium,
                    textAlign = TextAlign.Center
                )
            }
        }
        // Any key other than "mens" or "sport" falls to the nutrition tab, which is how "alim" is
        // reached.
        when (selectedTab) {
            "mens" -> MeasurementsTab(model)
            "sport" -> SportTab(model)
            else -> NutritionTab(model, onScan)
        }
    }
}

@Composable
private fun MeasurementsTab(model: CorpsViewModel) {
    // Form fields are kept as raw strings and converted only on save, so partial or invalid text
    // can be typed freely.
    val state by model.measurements.collectAsState()
    var weight by remember { mutableStateOf("") }
    var waist by remember { mutableStateOf("") }
    var hips by remember { mutableStateOf("") }

    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = bottomChromeContentPadding()), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        when (val s = state) {
            is UiState.Loading -> item(content = ComposableSingletons.measurementsLoadingItem)
            is UiState.Error -> item { ErrorBanner(s.message) }
            is UiState.Success -> {
                // Entries are sorted ascending by log_date. This order drives the chart from left
                // to right and, reversed, the history list below.
                val ordered = s.data.sortedBy { it.log_date }
                // Entries with no weight, or with a weight that does not parse as a number, are
                // left out of the chart but still listed in the history. For example, weights
                // "71.2", null and "abc" keep only 71.2.
                val weights = ordered.mapNotNull { m -> m.weight_kg?.toDoubleOrNull()?.let { m.log_date to it } }
                // The weight card appears only once at least one weight parses.
                if (weights.isNotEmpty()) item {
                    SomaCard {
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                            Text("Poids", color = somaNavy, style = MaterialTheme.typography.titleLarge)
                            // A change needs two points. With one weight the card shows just the
                            // title, and the chart draws nothing.
                            if (weights.size > 1) {
                                // The change runs from the first to the last parsed weight. 72.4
                                // then 70.9 gives -1.5, shown as "-1.5 kg" in green. 70.0 then
                                // 70.3 gives "+0.3 kg" in bordeaux, and exactly zero shows "0.0
                                // kg" in green. Formatting uses the default locale, so the decimal
                                // separator may be a comma.
                                val delta = weights.last().second - weights.first().second
                                Text(
                                    (if (delta > 0) "+" else "") + "%.1f".format(delta) + " kg",
                                    color = if (delta <= 0) somaGreen else somaBordeaux,
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                        WeightChart(weights.map { it.second }, modifier = Modifier.fillMaxWidth().height(96.dp).padding(top = 12.dp))
                    }
                }
                item {
                    SomaCard {
                        SectionLabel("Nouvelle mesure")
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(value = weight, onValueChange = { weight = it }, modifier = Modifier.weight(1f), label = { Text("Poids (kg)") })
                            OutlinedTextField(value = waist, onValueChange = { waist = it }, modifier = Modifier.weight(1f), label = { Text("Taille (cm)") })
                        }
                        OutlinedTextField(value = hips, onValueChange = { hips = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("Hanches (cm)") })
                        // Each field is parsed on its own, so a blank or invalid field is passed
                        // as null. saveMeasurement is called and all three fields are cleared,
                        // whatever parsed.
                        SomaButton("Relever mes mensurations", modifier = Modifier.padding(top = 14.dp), style = SomaButtonStyle.Dark, onClick = { model.saveMeasurement(weight.toDoubleOrNull(), waist.toDoubleOrNull(), hips.toDoubleOrNull()); weight = ""; waist = ""; hips = "" })
                    }
                }
                // Because of the ascending sort above, reversing puts the greatest log_date at the
                // top of the history.
                items(ordered.reversed()) { item ->
                    SomaCard {
                        Text(item.log_date, color = somaNavy, style = MaterialTheme.typography.titleMedium)
                        // Only the values present are shown, joined by a middle dot. An entry with
                        // no values shows an empty second line.
                        Text(listOfNotNull(item.weight_kg?.let { "Poids: $it kg" }, item.waist_cm?.let { "Taille: $it cm" }, item.hips_cm?.let { "Hanches: $it cm" }).joinToString(" · "), color = somaTextBody, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
    }
}

@Composable
private fun WeightChart(values: List<Double>, modifier: Modifier = Modifier) {
    // Below two points there is no line to draw, and stepX would divide by zero.
    if (values.size < 2) return
    val lo = values.min()
    val hi = values.max()
    // A flat series would divide by ~0; fall back to a unit range
    val span = (hi - lo).takeIf { it > 0.01 } ?: 1.0
    Canvas(modifier) {
        val stepX = size.width / (values.size - 1)
        // Each value maps to x = i * stepX, with y inverted so the highest value sits at the top.
        // For [70, 72, 71] on a 200x100 canvas, span is 2 and the points are (0,100), (100,0) and
        // (200,50). A flat series, whose span is forced to 1.0, lies along the bottom edge.
        val points = values.mapIndexed { i, v -> Offset(i * stepX, size.height - (((v - lo) / span).toFloat() * size.height)) }
        val line = Path().apply { moveTo(points.first().x, points.first().y); points.drop(1).forEach { lineTo(it.x, it.y) } }
        // The fill shape reuses the line, drops to the bottom edge at the last x, runs back to the
        // first x and closes. The gradient therefore fills only the area below the curve.
        val area = Path().apply { addPath(line); lineTo(points.last().x, size.height); lineTo(points.first().x, size.height); close() }
        drawPath(area, Brush.verticalGradient(listOf(somaBordeaux.copy(alpha = 0.22f), somaBordeaux.copy(alpha = 0f))))
        // The line is drawn after the fill so it stays on top. Its stroke width is converted from
        // dp to pixels for the current density.
        drawPath(line, somaBordeaux, style = Stroke(width = 2.4.dp.toPx(), cap = StrokeCap.Round))
    }
}

@Composable
private fun SportTab(model: CorpsViewModel) {
    val sessions by model.sportSessions.collectAsState()
    var activity by remember { mutableStateOf("") }
    var duration by remember { mutableStateOf("") }
    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = bottomChromeContentPadding()), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item(content = ComposableSingletons.introCardItem)
        // A session is added only when the duration parses as an Int above zero and the activity
        // is not blank. Otherwise nothing is sent and the typed text stays. Intensity is always
        // sent as "medium".
        item { SomaCard { SectionLabel("Nouvelle séance"); OutlinedTextField(value = activity, onValueChange = { activity = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Activité") }); OutlinedTextField(value = duration, onValueChange = { duration = it }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp), label = { Text("Durée (min)") }); SomaButton("Ajouter une séance", modifier = Modifier.padding(top = 14.dp), style = SomaButtonStyle.Dark, onClick = { duration.toIntOrNull()?.takeIf { it > 0 && activity.isNotBlank() }?.let { model.addSport(activity, it, "medium"); activity = ""; duration = "" } }) } }
        // The session list comes after the intro and form items, so those stay visible while
        // loading or on error.
        when (val s = sessions) {
            is UiState.Loading -> item(content = ComposableSingletons.sportLoadingItem)
            is UiState.Error -> item { ErrorBanner(s.message) }
            is UiState.Success -> items(s.data) { item -> SomaCard { Text(item.activity_type, color = somaNavy, style = MaterialTheme.typography.titleMedium); Text("${item.log_date} · ${item.duration_min} min · ${item.intensity}", color = somaTextBody, style = MaterialTheme.typography.bodyMedium) } }
        }
    }
}

@Composable
private fun NutritionTab(model: CorpsViewModel, onScan: () -> Unit) {
    val meals by model.meals.collectAsState()
    // The Success data of hydration is treated as a millilitre total by the glass count below.
    val water by model.hydration.collectAsState()
    var meal by remember { mutableStateOf("") }
    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 16.dp, end = 20.dp, bottom = bottomChromeContentPadding()), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item {
            SomaCard {
                SectionLabel("Hydratation")
                // One glass is 250 ml, shown out of 8
                val glasses = (((water as? UiState.Success)?.data ?: 0) / 250).coerceIn(0, 8)
                Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // Box n (counting from 1) is filled when n ≤ glasses. 600 ml divides to 2, so
                    // the first two boxes fill. 2500 ml gives 10, which is clamped to 8. Loading
                    // or Error count as 0. Tapping any box, filled or not, adds 250 ml rather than
                    // setting the level to that box.
                    repeat(8) { index ->
                        Box(
                            Modifier
                                .weight(1f)
                                .height(52.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .background(if (index + 1 <= glasses) somaWaterSelected else somaCorpsTrackBg)
                                .clickable { model.addWater(250) }
                        )
                    }
                }
                // With 2 glasses this reads "2 verres sur 8 · encore 6". Since glasses is already
                // at most 8, the remaining count stays between 0 and 8.
                Text("$glasses verres sur 8 · encore ${(8 - glasses).coerceAtLeast(0)}", color = somaTextBody, style = MaterialTheme.typography.bodyMedium)
            }
        }
        // Blank descriptions are ignored. A saved meal is always typed "snack", and the field
        // clears only after the call.
        item { SomaCard { SectionLabel("Nouveau repas"); OutlinedTextField(value = meal, onValueChange = { meal = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Description") }); SomaButton("Enregistrer", modifier = Modifier.padding(top = 14.dp), style = SomaButtonStyle.Primary, onClick = { if (meal.isNotBlank()) { model.addMeal("snack", meal); meal = "" } }) } }
        // Meals sit between the form and the scan button, so the button always comes last in the
        // list.
        when (val s = meals) {
            is UiState.Loading -> item(content = ComposableSingletons.mealsLoadingItem)
            is UiState.Error -> item { ErrorBanner(s.message) }
            is UiState.Success -> items(s.data) { item -> SomaCard { Text(item.meal_type, color = somaNavy, style = MaterialTheme.typography.titleMedium); Text(item.description, color = somaTextBody, style = MaterialTheme.typography.bodyMedium) } }
        }
        // The scan action is not handled here. It goes to whatever the caller passed to
        // CorpsScreen, which by default does nothing.
        item { SomaButton("Scanner un produit", style = SomaButtonStyle.Dark, onClick = onScan) }
    }
}
