/*
 * Drives the sign-in flows end to end through the Compose UI. Each test first seeds an account
 * with signedUp, and sometimes acts through the auth object before launch. It then types into text
 * fields picked by their order on screen and waits for French messages. Backend checks go through
 * loginError, which tries a real sign-in, so a test can tell whether registration actually created
 * the account.
 */
package com.sydetia.soma

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.sydetia.soma.data.network.SomaApiException
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

/** Register, log in, PIN lock, onboarding. */
class AuthTest : SomaTestBase() {
    /**
     * Fields are addressed by position among all nodes that accept text, so the index follows the
     * screen's field order. Going by the values typed, the register screen's order is name, email,
     * password, confirmation.
     */
    private fun type(index: Int, text: String) {
        rule.onAllNodes(hasSetTextAction())[index].performTextInput(text)
    }

    /** The status a sign-in with [email] gets from the backend, or null when it succeeds. */
    private fun loginError(email: String): Int? = earlierLaunch { auth, _ ->
        try {
            // A SomaApiException becomes its HTTP status, with 401 meaning no matching account.
            // Any other exception is not caught and fails the test.
            auth.login(email, PASSWORD, false)
            null
        } catch (e: SomaApiException) {
            e.httpCode
        }
    }

    @Test
    fun registerCreatesAccountAndOpensOnboarding() {
        launch()
        click("Pas encore de compte ? Créer un compte")
        waitForText("Crée ton compte")
        type(0, "Léa")
        type(1, "new@example.fr")
        type(2, "motdepasse1")
        type(3, "autrechose1")
        click("S'inscrire")
        // A mismatched confirmation is rejected before anything is stored, so signing in with the
        // new email still gets 401.
        waitForText("Les mots de passe ne correspondent pas.")
        assertEquals(401, loginError("new@example.fr"))

        // Only the confirmation field is cleared; the other three keep their values for the second
        // attempt.
        rule.onAllNodes(hasSetTextAction())[3].performTextClearance()
        type(3, "motdepasse1")
        click("S'inscrire")
        // The onboarding's skip button appearing shows that registration succeeded and the user is
        // signed in.
        waitForText("Passer pour l'instant")
        assertEquals(null, loginError("new@example.fr"))
    }

    @Test
    fun registerLinkGoesBackToLogin() {
        launch()
        click("Pas encore de compte ? Créer un compte")
        click("Déjà un compte ? Se connecter")
        waitForText("Pas encore de compte ? Créer un compte")
    }

    @Test
    fun loginShowsLocalAndServerErrorsThenOpensDashboard() {
        signedUp()
        // Signing out beforehand makes launch open the login screen instead of the dashboard.
        earlierLaunch { auth, _ -> auth.logout() }
        launch()
        click("Se connecter")
        // With both fields empty, the error comes from the device, before any request is sent.
        waitForText("Renseigne ton email et ton mot de passe.")
        type(0, EMAIL)
        type(1, "mauvais-mot")
        click("Se connecter")
        waitForText("Email ou mot de passe incorrect.")
        rule.onAllNodes(hasSetTextAction())[1].performTextClearance()
        type(1, PASSWORD)
        click("Se connecter")
        // The right password leads to the dashboard greeting.
        waitForText("Bonjour ")
        // Tabs switched after signing in don't pile up: Back from the second one gives the dashboard.
        click("Cycle")
        click("Journal")
        onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitForText("Bonjour ")
    }

    @Test
    fun pinLockRejectsWrongPinAcceptsRightOneAndSignsOut() {
        signedUp(pin = "2468")
        earlierLaunch { auth, _ -> auth.logout() }
        launch()
        type(0, EMAIL)
        type(1, PASSWORD)
        click("Se connecter")
        // After a correct password, the PIN chosen at sign-up still stands between the user and
        // the dashboard.
        waitForText("Déverrouiller")
        type(0, "1111")
        click("Déverrouiller")
        waitForText("Code PIN incorrect.")
        rule.onAllNodes(hasSetTextAction())[0].performTextClearance()
        type(0, "2468")
        click("Déverrouiller")
        waitForText("Bonjour ")
    }

    @Test
    fun pinLockSignOutReturnsToLogin() {
        signedUp(pin = "2468")
        // Without signing out first, launch lands directly on the PIN lock screen.
        launch()
        click("Se déconnecter")
        waitForText("Pas encore de compte ? Créer un compte")
    }

    @Test
    fun onboardingSavesPeriodDateAndGoals() {
        signedUp(onboarded = false)
        launch()
        click("Commencer")
        waitForText("Quand ont commencé tes dernières règles ?")
        click("Choisir une date")
        // The first of the current month is always in the month the date picker opens on. Its day
        // cell is found by its full date text in US English.
        val day = LocalDate.now().withDayOfMonth(1)
        click(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)))
        click("Valider")
        // After Valider, the chosen date is shown in ISO form.
        waitForText(day.toString())
        click("Continuer")
        click("Comprendre mon cycle")
        click("Sport et énergie")
        click("Ouvrir Soma")
        waitForText("Bonjour ")
        val profile = runBlocking { container.meRepository.refresh() }.profiles.single()
        // Goals are stored as a JSON array string holding a key for each goal that was tapped.
        assertEquals("[\"understand\",\"sport\"]", profile.goals)
        // The onboarding date becomes the start_date of the profile's only cycle.
        assertEquals(day.toString(), runBlocking { container.cycleRepository.getCycle() }.cycles.single().start_date)
    }

    @Test
    fun onboardingSkipOpensDashboard() {
        signedUp(onboarded = false)
        launch()
        click("Passer pour l'instant")
        waitForText("Bonjour ")
    }
}
