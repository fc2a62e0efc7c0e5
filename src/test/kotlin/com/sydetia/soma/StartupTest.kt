package com.sydetia.soma

import org.junit.Test

/** Job 1 (start-up routing) and job 17 (the session kept across launches). */
class StartupTest : SomaTestBase() {
    @Test
    fun withoutSessionStartsOnLogin() {
        launch()
        waitForText("Se connecter")
        waitForText("Pas encore de compte ? Créer un compte")
    }

    @Test
    fun sessionOfAnOnboardedAccountOpensDashboardWithBottomBar() {
        signedUp()
        launch()
        waitForText("Bonjour ")
        waitForText("Léa")
        waitForText("Journal")
        waitForText("Moi")
    }

    @Test
    fun sessionBeforeOnboardingOpensOnboarding() {
        signedUp(onboarded = false)
        launch()
        waitForText("Passer pour l'instant")
    }

    @Test
    fun sessionOfAnAccountWithPinOpensPinLock() {
        signedUp(pin = "2468")
        launch()
        waitForText("Déverrouiller")
    }

    @Test
    fun failingRefreshFallsBackToLogin() {
        signedUp()
        backend.stop()
        launch()
        waitForText("Se connecter")
    }
}
