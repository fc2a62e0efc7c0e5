/*
 * Checks the dashboard cards against data seeded before launch. Onboarding and cycle settings go
 * through earlierLaunch's profile object, and journal and hydration data through the repositories.
 * The expected cycle day and phase label come from CyclePhaseCalculator and phaseLabel. The second
 * test logs a day through the quick-log sheet, then checks the calendar shading and the symptom
 * count.
 */
package com.sydetia.soma

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import com.sydetia.soma.domain.CyclePhaseCalculator
import com.sydetia.soma.ui.dashboard.phaseLabel
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test

/** The dashboard and the quick-log sheet. */
class DashboardTest : SomaTestBase() {
    @Test
    fun dashboardShowsCycleDayNextPeriodTodayAndTeaser() {
        signedUp(onboarded = false)
        // Today is nine days into a 30-day cycle with 4-day periods. The next period falls on
        // start + 30, which is 21 days away (30 − 9).
        val start = LocalDate.now().minusDays(9)
        earlierLaunch { _, profile ->
            profile.finishOnboarding(start.toString(), emptyList())
            profile.updateCycleSettings(30, 4, "cycle")
        }
        val today = LocalDate.now().toString()
        runBlocking {
            container.journalRepository.saveMood(today, "calm")
            container.journalRepository.saveEnergyStress(today, 7, null)
            container.journalRepository.saveSymptoms(today, mapOf("cramps" to 2, "acne" to 4))
            container.hydrationRepository.addEntry(500)
        }
        launch()
        val info = CyclePhaseCalculator.compute(start, LocalDate.now(), 30, 4)
        waitForText("J${info.dayInCycle}")
        waitForText(phaseLabel(info.phase).uppercase())
        waitForText(start.plusDays(30).format(DateTimeFormatter.ofPattern("d MMM", Locale.FRENCH)))
        waitForText("dans 21 jours")
        waitForText("30 j")
        // scrollTo brings cards below the fold into view; Calme on the mood card comes from the
        // calm mood saved above.
        scrollTo("Calme")
        waitForText("7/10")
        // Two symptoms were saved, so the card reads 2 notés; 500 ml is the single hydration
        // entry.
        waitForText("2 notés")
        waitForText("500 ml")
        scrollTo("Découvrir Premium")
        // Tapping the teaser opens its article, whose body is matched by a substring.
        scrollTo("Comprendre son cycle en quatre phases").performClick()
        waitForText("Un cycle commence le premier jour", substring = true)
    }

    @Test
    fun quickLogSavesFlowMoodAndSymptomsForToday() {
        signedUp()
        launch()
        waitForText("Bonjour ")
        rule.onNodeWithContentDescription("Ajouter une note").performClick()
        click("Moyen")
        click("Sereine")
        click("Crampes")
        click("Fatigue")
        waitForText("Enregistrer").performSemanticsAction(SemanticsActions.OnClick)
        // The sheet has closed once its title, Note du jour, is gone.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Note du jour").fetchSemanticsNodes().isEmpty() }
        click("Cycle")
        // Today's cell is shaded because Moyen saved a flow level for today.
        assertTrue(isShaded(LocalDate.now().dayOfMonth))

        // Launching again reloads the dashboard, which must show the two symptoms saved from the
        // sheet.
        launch()
        scrollTo("Calme")
        waitForText("2 notés")
    }
}
