/*
 * Walks through the three sub-tabs of Corps. A weight saved a week ago through the repository lets
 * the measurement card show a difference once a new weight is typed. A sport session and a meal
 * are then added through their fields, and a glass of water through the counter, with the
 * hydration total checked in the repository.
 */
package com.sydetia.soma

import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Corps tab. */
class CorpsTest : SomaTestBase() {
    private fun type(index: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[index].performTextInput(text)
    }

    @Test
    fun corpsSavesMeasurementSportMealAndWater() {
        signedUp()
        runBlocking { container.measurementsRepository.save(LocalDate.now().minusDays(7).toString(), weightKg = 72.4) }
        launch()
        click("Corps")
        waitForText("Poids: 72.4 kg")
        type(0, "70.9")
        click("Relever mes mensurations")
        waitForText("Poids: 70.9 kg")
        // -1.5 kg is the new weight minus the earlier one: 70.9 − 72.4.
        waitForText("-1.5 kg")

        click("Sport")
        type(0, "Yoga")
        type(1, "45")
        click("Ajouter une séance")
        waitForText("Yoga")
        // No intensity is picked, so the session is listed as medium and dated today.
        waitForText("${LocalDate.now()} · 45 min · medium")

        click("Assiette")
        // The first clickable sibling of the counter adds one glass, and one glass counts as 250
        // ml, as the total checked below shows.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText("0 verres sur 8 · encore 8")))[0].performClick()
        waitForText("1 verres sur 8 · encore 7")
        assertEquals(250, runBlocking { container.hydrationRepository.getHydration() }.total_ml)
        type(0, "Salade de lentilles")
        click("Enregistrer")
        waitForText("Salade de lentilles")
        // With no meal type chosen, the meal is listed as snack.
        waitForText("snack")
    }
}
