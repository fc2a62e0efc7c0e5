/*
 * Goes through the Moi tab in one pass. It adds and activates a profile, changes the cycle length
 * with the slider and turns on the hydration reminder. It then sets and removes a PIN, fails to
 * set one after being signed out through the auth object, and finally signs out. activeProfile
 * reads the account back after changes, so the assertions check what was stored, not only what is
 * drawn.
 */
package com.sydetia.soma

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** The Moi tab. */
class MoiTest : SomaTestBase() {
    /**
     * Takes the profile whose id matches active_profile_id; single throws if none or several
     * match.
     */
    private fun activeProfile() = runBlocking { container.meRepository.refresh() }.let { me -> me.profiles.single { it.id == me.active_profile_id } }

    @Test
    fun moiAddsAndSwitchesProfileSetsCycleAndPinShowsErrorAndSignsOut() {
        signedUp()
        launch()
        click("Moi")
        click("+ Ajouter un profil")
        waitForText("Prénom / surnom").performTextInput("Maya")
        click("Ajouter")
        click("Maya")
        // The new profile is active once a single node holds both its name and Actif.
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Maya") and hasText("Actif")).fetchSemanticsNodes().isNotEmpty() }
        assertEquals("Maya", activeProfile().label)

        scrollTo("Durée de cycle : 28 jours")
        // [0] is the first node with a SetProgress action; it is set straight to 32, with no drag.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(32f) }
        waitForText("Durée de cycle : 32 jours")
        // Polls the backend until the new cycle length is stored.
        rule.waitUntil(10_000) { activeProfile().avg_cycle_length == 32 }

        // The card's three switches, in order: period, ovulation, hydration.
        val hydration = { rule.onAllNodes(hasAnySibling(hasText("Rappel d'hydratation")) and isToggleable())[2] }
        scrollTo("Rappel d'hydratation")
        hydration().performSemanticsAction(SemanticsActions.OnClick)
        // Reads the session manager's settings on the activity's thread until the hydration
        // reminder reports on.
        rule.waitUntil(10_000) { onActivity { container.sessionManager.notificationSettings.value.hydration_reminder } }
        // Leaving Moi and opening it again redraws the card, so the switch must still be on.
        click("Corps")
        click("Moi")
        scrollTo("Rappel d'hydratation")
        hydration().assertIsOn()

        scrollTo("Activer un code PIN").performTextInput("2468")
        click("Enregistrer")
        // Disabling the PIN swaps the card back to the field for setting one.
        scrollTo("Désactiver le PIN").performSemanticsAction(SemanticsActions.OnClick)
        scrollTo("Activer un code PIN")
        assertGone("Désactiver le PIN")

        // Signing out through auth while Moi stays open makes the next PIN save fail with the
        // not-signed-in message.
        earlierLaunch { auth, _ -> auth.logout() }
        waitForText("Activer un code PIN").performTextInput("1357")
        click("Enregistrer")
        scrollTo("Non authentifiée : connecte-toi.")
        // Sign-out from this screen leads back to the login screen.
        scrollTo("Se déconnecter").performSemanticsAction(SemanticsActions.OnClick)
        waitForText("Pas encore de compte ? Créer un compte")
    }
}
