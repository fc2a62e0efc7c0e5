package com.sydetia.soma

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.sydetia.soma.core.AppContainer
import com.sydetia.soma.data.network.NetworkModule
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

    /** Registers [email] through the app's own repository, so the app holds its session cookie. */
    fun signUp(email: String = "lea@example.fr", password: String = "motdepasse1", onboarded: Boolean = true) = runBlocking {
        container.authRepository.register(email, password, password, "Léa")
        if (onboarded) container.profileRepository.finishOnboarding(null, emptyList())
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

    fun assertGone(text: String) {
        rule.waitForIdle()
        rule.onNodeWithText(text).assertDoesNotExist()
    }
}
