package com.sydetia.soma

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.sydetia.soma.core.AppContainer
import com.sydetia.soma.data.network.NetworkModule
import com.sydetia.soma.data.repository.AuthRepository
import com.sydetia.soma.data.repository.MeRepository
import com.sydetia.soma.data.repository.ProfileRepository
import com.sydetia.soma.data.session.SessionManager
import com.sydetia.soma.stubs.AndroidKeyStoreStandIn
import com.sydetia.soma.stubs.SomaBackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the backend stand-in, points the app at it, and launches MainActivity as a user does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SomaTestBase {
    @get:Rule
    val rule = createEmptyComposeRule()

    lateinit var backend: SomaBackendStub
    private var scenario: ActivityScenario<MainActivity>? = null

    val container: AppContainer
        get() = AppContainer.get(ApplicationProvider.getApplicationContext())

    @Before
    fun startBackend() {
        AndroidKeyStoreStandIn.install()
        backend = SomaBackendStub().start()
        NetworkModule.baseUrl = backend.baseUrl
    }

    @After
    fun stopBackend() {
        scenario?.close()
        backend.stop()
    }

    fun launch() {
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Does [block] as an earlier launch of the app would: its own objects over the same stored
     * cookies, so the next launch of MainActivity starts from the session it left.
     */
    fun <T> earlierLaunch(block: suspend (AuthRepository, ProfileRepository) -> T): T = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val jar = NetworkModule.provideCookieJar(context)
        val api = NetworkModule.provideApi(NetworkModule.provideOkHttpClient(jar))
        val session = SessionManager(context, jar)
        val me = MeRepository(api, session)
        block(AuthRepository(api, session, me), ProfileRepository(api, me))
    }

    /** An account made and signed in by an earlier launch; onboarded unless told otherwise. */
    fun signedUp(email: String = EMAIL, onboarded: Boolean = true, pin: String? = null) = earlierLaunch { auth, profile ->
        auth.register(email, PASSWORD, PASSWORD, "Léa")
        if (onboarded) profile.finishOnboarding("2026-12-01", emptyList())
        if (pin != null) profile.setPin(pin)
    }

    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000): SemanticsNodeInteraction {
        rule.waitUntil(timeoutMillis) {
            rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
        }
        return rule.onAllNodesWithText(text, substring = substring)[0]
    }

    fun click(text: String) {
        waitForText(text).performClick()
        rule.waitForIdle()
    }

    companion object {
        const val EMAIL = "lea@example.fr"
        const val PASSWORD = "motdepasse1"
    }

    fun assertGone(text: String) {
        rule.waitForIdle()
        rule.onNodeWithText(text).assertDoesNotExist()
    }
}
