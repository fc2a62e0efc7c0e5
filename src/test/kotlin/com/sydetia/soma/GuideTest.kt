/*
 * Navigates the guide from the dashboard teaser and from Moi, checking article bodies, category
 * labels and that each Back returns to the screen before. The second test mounts the article
 * screen on its own with an unknown slug to see its error.
 */
package com.sydetia.soma

import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.guide.GuideArticleScreen
import org.junit.Test

/** The guide's list and articles, from the Moi tab and the dashboard's teaser. */
class GuideTest : SomaTestBase() {
    /**
     * After Back, the test clock is advanced a second so the screen change has settled before the
     * next check.
     */
    private fun back() {
        rule.onNodeWithContentDescription("Retour").performClick()
        rule.mainClock.advanceTimeBy(1000)
    }

    @Test
    fun teaserAndGuideListOpenArticlesAndGoBack() {
        signedUp()
        launch()
        scrollTo("Comprendre son cycle en quatre phases").performClick()
        waitForText("Un cycle commence le premier jour des règles", substring = true)
        waitForText("2025-01-15")
        back()
        waitForText("Pour toi cette semaine".uppercase())

        click("Moi")
        scrollTo("Guide").performClick()
        waitForText("Bien s'hydrater pendant les règles")
        // Category labels are shown in upper case, without accents.
        waitForText("BIEN-ETRE")
        click("La fenêtre de fertilité, c'est quoi ?")
        waitForText("Les spermatozoïdes survivent jusqu'à cinq jours", substring = true)
        waitForText("FERTILITE")
        waitForText("2025-02-03")
        back()
        waitForText("Perturbateurs endocriniens : repérer les plus courants")
        // The second Back leaves the list, so its items must be gone.
        back()
        waitForText("Guide")
        assertGone("Bien s'hydrater pendant les règles")
    }

    @Test
    fun unknownSlugShowsTheError() {
        signedUp()
        launch()
        onActivity {
            // Replaces the activity's content directly and provides the test's container through
            // LocalAppContainer, so the screen works with the same data the test seeded.
            it.setContent { CompositionLocalProvider(LocalAppContainer provides container) { GuideArticleScreen("inconnu") {} } }
        }
        waitForText("Article introuvable.")
    }
}
