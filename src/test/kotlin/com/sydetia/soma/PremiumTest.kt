/*
 * Checks the premium flow end to end for a signed-up user. Picking the first plan must start a
 * Custom Tab on the backend's yearly checkout address, and the account must stay non-premium. Once
 * the backend marks the account as subscribed, a relaunch must show the subscription status, and
 * "Gérer mon abonnement" must open the billing portal.
 */
package com.sydetia.soma

import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Plans, checkout in a Custom Tab, and the billing portal for a subscriber. */
class PremiumTest : SomaTestBase() {
    private fun startedView(): Intent {
        var intent: Intent? = null
        // Polls Robolectric's queue of started activities and idles Compose each round so the
        // click's work can reach startActivity. Each read takes an intent off the queue, so
        // intents without a URI are skipped.
        rule.waitUntil(10_000) {
            rule.waitForIdle()
            intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
            intent?.data != null
        }
        return intent!!
    }

    @Test
    fun premiumOpensCheckoutThenBillingPortalForSubscriber() {
        signedUp()
        launch()
        click("Moi")
        click("Passer à Soma Complet")
        waitForText("Annuel")
        waitForText("Mensuel")
        waitForText("À vie")
        // The monthly plan's price, formatted with the default locale.
        waitForText("%.2f € /mois".format(4.99))
        rule.onAllNodesWithText("Choisir")[0].performClick()
        val checkout = startedView()
        assertTrue(checkout.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        assertTrue(checkout.dataString!!.startsWith("${backend.baseUrl}checkout?plan=yearly"))
        // Opening checkout alone grants nothing.
        assertFalse(runBlocking { container.premiumRepository.getPremiumInfo() }.is_premium)

        backend.makePremium(EMAIL)
        launch()
        click("Moi")
        click("Statut : subscription")
        click("Gérer mon abonnement")
        assertEquals("${backend.baseUrl}billing-portal", startedView().dataString)
    }
}
