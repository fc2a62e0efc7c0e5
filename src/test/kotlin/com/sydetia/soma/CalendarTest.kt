/*
 * Checks the Cycle tab's month grid. The test logs a flow day through the repository, then moves
 * back and forward with the arrows beside the header. It then logs a second day through the UI and
 * checks both the shading and the stored flow level. isShaded tells a flow day by its number's
 * text colour, and monthTitle builds the header text the grid shows.
 */
package com.sydetia.soma

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.text.TextLayoutResult
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.TextStyle
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** A shaded (flow) day of the month grid shows its number in white. */
fun SomaTestBase.isShaded(day: Int): Boolean {
    // Waits for the number to appear, then asks the first matching node in the unmerged tree for
    // its TextLayoutResult. The text style colour in that result is white only on shaded days.
    waitForText("$day")
    val layout = mutableListOf<TextLayoutResult>()
    rule.onAllNodesWithText("$day", useUnmergedTree = true)[0].performSemanticsAction(SemanticsActions.GetTextLayoutResult) { it(layout) }
    return layout.single().layoutInput.style.color == Color.White
}

/**
 * Builds the full French month name with a capital first letter, followed by the year; March gives
 * "Mars" and then the year.
 */
private fun monthTitle(month: YearMonth) =
    "${month.month.getDisplayName(TextStyle.FULL, Locale.FRENCH).replaceFirstChar(Char::uppercase)} ${month.year}"

/** The calendar tab. */
class CalendarTest : SomaTestBase() {
    @Test
    fun calendarShadesFlowDaysChangesMonthAndLogsADay() {
        signedUp()
        val month = YearMonth.now()
        // Day 3 is logged as heavy before launch, so the grid must show it shaded on first
        // display; day 10 stays unlogged for contrast.
        runBlocking { container.cycleRepository.logDay(month.atDay(3).toString(), "heavy") }
        launch()
        click("Cycle")
        waitForText(monthTitle(month))
        waitForText("2026-12-01 (en cours)")
        assertTrue(isShaded(3) && !isShaded(10))

        // Among the clickable siblings of the title, index 0 leads to the previous month and index
        // 1 to the next, as the waits that follow confirm.
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(monthTitle(month))))[0].performClick()
        waitForText(monthTitle(month.minusMonths(1)))
        // Day 3 of the previous month has no log, so it is not shaded.
        assertFalse(isShaded(3))
        rule.onAllNodes(hasClickAction() and hasAnySibling(hasText(monthTitle(month.minusMonths(1)))))[1].performClick()
        waitForText(monthTitle(month))
        // This polls because the month's days load again after navigating back.
        rule.waitUntil(10_000) { isShaded(3) }

        // onNode needs exactly one match, and only the day-10 cell is both clickable and labelled
        // "10".
        rule.onNode(hasText("10") and hasClickAction()).performClick()
        waitForText(month.atDay(10).toString())
        click("Léger")
        // Enregistrer is clicked through its semantics action, which injects no touch on screen.
        waitForText("Enregistrer").performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { isShaded(10) }
        // Léger is stored as flow_level "light" under the day's ISO date in the month's cycle
        // data.
        assertEquals("light", runBlocking { container.cycleRepository.getCycle(month.toString()) }.days[month.atDay(10).toString()]?.flow_level)
    }
}
