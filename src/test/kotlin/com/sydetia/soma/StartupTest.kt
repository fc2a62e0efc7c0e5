/*
 * Launches the app from different saved states and checks the first screen each time: login, the
 * dashboard, onboarding, the PIN lock, and login again when the server is gone. The last test
 * checks the persistent cookie jar on its own.
 */
package com.sydetia.soma

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.sydetia.soma.data.network.PersistentCookieJar
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Assert.assertEquals
import org.junit.Test

/** Start-up routing and the session kept across launches. */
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
        // With the server down, the launch-time session check fails, and the app must fall back to
        // login rather than trust the stored session.
        backend.stop()
        launch()
        waitForText("Se connecter")
    }

    @Test
    fun cookieSetForAParentDomainIsStillSentAfterARestart() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val url = "https://api.example.fr/api/me.php".toHttpUrl()
        // The cookie is scoped to the parent domain and is read back by a second jar, which must
        // reload it from storage.
        val cookie = Cookie.parse(url, "soma_session=abc; Domain=example.fr; Max-Age=3600")!!
        PersistentCookieJar(context).saveFromResponse(url, listOf(cookie))
        assertEquals(listOf("abc"), PersistentCookieJar(context).loadForRequest(url).map { it.value })
    }
}
