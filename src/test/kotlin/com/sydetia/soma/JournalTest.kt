/*
 * Exercises the Journal tab against the backend and JournalViewModel's state. Clicks go through
 * semantics actions in tap, pick and tapUnlabelled, each followed by waitForIdle. reloaded then
 * polls the view model until its Success data matches, so each UI step is saved and reloaded
 * before the next one. Symptom dots and level bars carry no label, so they are addressed by index
 * among the unlabelled matcher's results. filledDots reads their fill back from a bitmap of the
 * window, and repository calls supply the stored state for the final assertions.
 */
package com.sydetia.soma

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.sydetia.soma.core.UiState
import com.sydetia.soma.ui.journal.JournalDayData
import com.sydetia.soma.ui.journal.JournalViewModel
import com.sydetia.soma.ui.theme.somaBordeaux
import java.time.DayOfWeek
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Journal tab's daily part, its "Maladie" and "Psycho" tabs. */
class JournalTest : SomaTestBase() {
    /** Symptom dots and level bars: clickable, with neither text nor description. */
    private val unlabelled = hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) and
        /**
         * Matches come back in screen order, which gives the dots and bars the stable indices the
         * tests rely on.
         */
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

    private val journal get() = container.journalRepository

    /**
     * Every wait in this class gives up after 10 seconds.
     */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000, condition)

    /** Waits for the day the screen shows to come back from the stand-in with [check] true. */
    private fun reloaded(check: (JournalDayData) -> Boolean) =
        until { (screenViewModel<JournalViewModel>().state.value as? UiState.Success)?.data?.let(check) == true }

    /**
     * Clicks through the semantics: the tab row scrolls sideways, and a focused text field keeps
     * pulling the list back to itself.
     */
    private fun tap(text: String, index: Int = 0) {
        // Waiting first makes sure the node exists; index picks one of several nodes that show the
        // same text.
        waitForText(text)
        rule.onAllNodesWithText(text)[index].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun pick(day: LocalDate) {
        // Day cells are matched by their number plus a click action, and onNode then needs exactly
        // one such cell on screen.
        until { rule.onAllNodes(hasText("${day.dayOfMonth}") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("${day.dayOfMonth}") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    private fun tapUnlabelled(index: Int) {
        // This waits until at least index + 1 unlabelled nodes exist, because the section may
        // still be composing.
        until { rule.onAllNodes(unlabelled).fetchSemanticsNodes().size > index }
        rule.onAllNodes(unlabelled)[index].performSemanticsAction(SemanticsActions.OnClick)
        rule.waitForIdle()
    }

    /** Indices of the symptom dots drawn filled, read from the screen's pixels. */
    private fun filledDots(): List<Int> {
        // There are 40 dots in all, five per symptom row; waiting for the full count stops the
        // centres from being read too early.
        until { rule.onAllNodes(unlabelled).fetchSemanticsNodes().size == 40 }
        val centres = rule.onAllNodes(unlabelled).fetchSemanticsNodes().map { it.boundsInWindow.center }
        // Draws the activity's decor view into an ARGB bitmap on the activity's thread.
        val screen = onActivity { a ->
            a.window.decorView.let { v -> Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888).also { v.draw(Canvas(it)) } }
        }
        // A dot counts as filled only when its centre pixel is exactly somaBordeaux.
        return centres.indices.filter { screen.getPixel(centres[it].x.toInt(), centres[it].y.toInt()) == somaBordeaux.toArgb() }
    }

    @Test
    fun dailyEntriesAreSavedForThePickedDayAndShownAgain() {
        signedUp()
        launch()
        click("Journal")
        val today = LocalDate.now()
        // Uses yesterday, or tomorrow when today is Monday, so the picked day stays in today's
        // Monday-started week and differs from today.
        val day = if (today.dayOfWeek == DayOfWeek.MONDAY) today.plusDays(1) else today.minusDays(1)
        pick(day)
        tap("Calme")
        reloaded { it.moodKey == "calm" }
        tap("Symptômes")
        // The dot index is 5 × row + (level − 1). Cramps is row 0, migraines row 1 and fatigue row
        // 5.
        tapUnlabelled(2) // Crampes: 3 of 5
        reloaded { it.severities == mapOf("cramps" to 3) }
        tapUnlabelled(5 * 5 + 1) // Fatigue: 2 of 5
        reloaded { it.severities.size == 2 }
        tapUnlabelled(5 + 3) // Migraines: 4 of 5, then tapped again at its level: cleared
        reloaded { it.severities.size == 3 }
        tapUnlabelled(5 + 3)
        reloaded { it.severities.size == 2 }
        tap("Énergie & Stress")
        tapUnlabelled(7) // energy bars 0..10
        reloaded { it.energyLevel == 7 }
        // Stress bars come after energy's 11 bars, so index 11 + 3 is stress level 3.
        tapUnlabelled(11 + 3) // then stress bars 0..10
        reloaded { it.stressLevel == 3 }
        tap("Note libre")
        // Only one text field is on screen in the note section.
        rule.onNode(hasSetTextAction()).performTextInput("Journée calme")
        tap("Enregistrer la note")
        reloaded { it.notes == "Journée calme" }
        val stored = runBlocking { journal.getSymptoms("$day", "$day") }
        // The repository confirms that migraines was cleared and only cramps at 3 and fatigue at 2
        // remain.
        assertEquals(mapOf("cramps" to 3, "fatigue" to 2), stored.symptoms.associate { it.symptom_key to it.severity })
        // One mood row per day holds the mood, energy and stress together, while the note is
        // stored separately under its date.
        assertEquals(listOf("calm", 7, 3, "Journée calme"), stored.moods.single().let { listOf(it.mood_key, it.energy_level, it.stress_level, stored.notes["$day"]) })

        // Moving to today must swap in today's empty data, so the note disappears.
        pick(today)
        reloaded { it.date == today }
        assertGone("Journée calme")
        pick(day)
        waitForText("Journée calme")
        tap("Énergie & Stress")
        waitForText("7 / 10")
        waitForText("3 / 10")
        tap("Humeur")
        waitForText("Calme").assertIsSelected()
        tap("Symptômes")
        // Filled dots run up to each symptom's level: 0–2 for cramps at 3, and 25–26 for fatigue
        // at 2.
        assertEquals(listOf(0, 1, 2, 25, 26), filledDots())
    }

    @Test
    fun maladieIllnessAndLinkedReminderAreAddedSwitchedOffAndDeleted() {
        signedUp()
        launch()
        click("Journal")
        tap("Maladie")
        waitForText("Nom (grippe, angine…)").performTextInput("Grippe")
        tap("Ajouter l'illness")
        // A new illness starts today with no end date, shown as en cours.
        waitForText("${LocalDate.now()} → en cours")
        scrollTo("Médicament").performTextInput("Doliprane")
        scrollTo("Heure").performTextInput("8")
        scrollTo("Minutes").performTextInput("30")
        // L and V pick Monday and Friday, stored as mon,fri.
        tap("L")
        tap("V")
        // Index 1 takes the second Grippe node, the one in the reminder form; the assertion below
        // shows the reminder carries the illness id.
        tap("Grippe", 1)
        tap("Ajouter le rappel")
        // The hour and minute fields combine into a zero-padded 08:30, and the days are shown as
        // short French names.
        scrollTo("08:30 · Lun, Ven")
        val illness = runBlocking { journal.getIllnesses() }.illnesses.single()
        val reminder = runBlocking { journal.getReminders() }.reminders.single()
        assertEquals(listOf("maladie", "mon,fri", illness.id), listOf(reminder.category, reminder.days_of_week, reminder.illness_log_id))

        // Switching the reminder off sets is_active to 0 on the backend; the second wait checks
        // that the switch itself shows off.
        rule.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        until { runBlocking { journal.getReminders() }.reminders.single().is_active == 0 }
        until { runCatching { rule.onNode(isToggleable()).assertIsOff() }.isSuccess }
        rule.onNodeWithContentDescription("Delete").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Aucun rappel de médication.")
        // The list is scrolled back to the top so the illness card's delete button can be reached.
        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        rule.onNodeWithContentDescription("Supprimer la maladie").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Aucune illness en cours.")
        assertEquals(0, runBlocking { journal.getIllnesses() }.illnesses.size + runBlocking { journal.getReminders() }.reminders.size)
    }

    @Test
    fun psychoListsOnlyItsOwnReminders() {
        signedUp()
        launch()
        waitForText("Bonjour ")
        // A maladie reminder is added through the repository, so the Psycho tab has another
        // category's reminder it must leave out.
        runBlocking { journal.addReminder("maladie", "Doliprane", "08:30", "mon") }
        click("Journal")
        tap("Psycho")
        waitForText("Médicament").performTextInput("Sertraline")
        waitForText("Dosage (ex. 20mg)").performTextInput("20mg")
        waitForText("Heure (0–23)").performTextInput("21")
        waitForText("Minute (0–59)").performTextInput("5")
        tap("Ajouter le rappel")
        // With no day picked, the reminder covers all seven days, and 21 and 5 become 21:05.
        scrollTo("21:05 · 20mg · Lun, Mar, Mer, Jeu, Ven, Sam, Dim")
        waitForText("Sertraline")
        assertGone("Doliprane")
        rule.onNodeWithContentDescription("Delete").performSemanticsAction(SemanticsActions.OnClick)
        until { rule.onAllNodesWithText("Sertraline").fetchSemanticsNodes().isEmpty() }
        assertEquals(0, runBlocking { journal.getReminders("psycho") }.reminders.size)
        tap("Maladie")
        // Deleting the psycho reminder left the maladie one in place, still listed under Maladie.
        scrollTo("Doliprane")
    }

    @Test
    fun withTheStandInDownTheJournalShowsItsErrors() {
        signedUp()
        launch()
        waitForText("Bonjour ")
        // With the backend stopped, each section's load fails and shows the connection error,
        // matched by a substring.
        backend.stop()
        click("Journal")
        waitForText("Failed to connect", substring = true)
        tap("Maladie")
        waitForText("Failed to connect", substring = true)
        tap("Psycho")
        waitForText("Failed to connect", substring = true)
    }
}
