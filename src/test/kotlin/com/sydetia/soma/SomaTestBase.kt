/*
 * Gives each UI test its own HTTP backend on a free loopback port, and points the app's network
 * module at that port before anything builds a client. State is seeded by running the app's own
 * repositories as a former launch would, and the test waits until the session is persisted before
 * starting MainActivity. Helpers then wait for text in the Compose tree, click, scroll, and reach
 * the current screen's ViewModel through the navigation back stack. The order is fixed: signedUp
 * or earlierLaunch first, then launch, then the UI helpers. onActivity and screenViewModel fail
 * with a null error before launch.
 */
package com.sydetia.soma

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.navigation.NavViewModelStoreProvider
import com.sydetia.soma.core.AppContainer
import com.sydetia.soma.data.network.NetworkModule
import com.sydetia.soma.data.network.dto.UserDto
import com.sydetia.soma.data.repository.AuthRepository
import com.sydetia.soma.data.repository.MeRepository
import com.sydetia.soma.data.repository.ProfileRepository
import com.sydetia.soma.data.session.SessionManager
import com.sydetia.soma.data.session.dataStore
import com.sydetia.soma.stubs.AndroidKeyStoreStandIn
import com.sydetia.soma.stubs.SomaBackendStub
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.Json
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the backend stand-in, points the app at it, and launches MainActivity as a user does. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
abstract class SomaTestBase {
    @get:Rule
    val rule = createEmptyComposeRule(effectContext = StandardTestDispatcher())

    lateinit var backend: SomaBackendStub
    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Read anew on each access; tests use its repositories to check what the backend holds after
     * UI actions.
     */
    val container: AppContainer
        get() = AppContainer.get(ApplicationProvider.getApplicationContext())

    @Before
    fun startBackend() {
        // The encrypted cookie store needs the AndroidKeyStore provider before the first jar is
        // made, and install registers it only once for the whole process.
        AndroidKeyStoreStandIn.install()
        backend = SomaBackendStub().start()
        // Each test's server gets a new port, so this must be set before launch or earlierLaunch
        // creates a client.
        NetworkModule.baseUrl = backend.baseUrl
    }

    @After
    fun stopBackend() {
        scenario?.close()
        backend.stop()
    }

    fun launch() {
        // Closing the previous scenario lets a test relaunch the app from the state it persisted,
        // as PremiumTest does after changing the account on the server.
        scenario?.close()
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** Runs [block] on the launched MainActivity and gives back its result. */
    fun <T> onActivity(block: (MainActivity) -> T): T {
        var result: T? = null
        // onActivity runs the block on the main thread and returns after it ends, so result is set
        // when read; the unchecked cast lets T itself be nullable.
        scenario!!.onActivity { result = block(it) }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    /** The [T] the shown screen keeps in its back-stack entry's store, held by the activity's NavControllerViewModel. */
    inline fun <reified T : ViewModel> screenViewModel(): T {
        // The activity's store holds the navigation controller's ViewModel, found as the one
        // NavViewModelStoreProvider; single() fails if there is none or more than one.
        val nav = onActivity { a -> a.viewModelStore.keys().map { a.viewModelStore[it] } }.filterIsInstance<NavViewModelStoreProvider>().single()
        // The per-entry stores are private, so reflection reads the viewModelStores map.
        val stores = nav.javaClass.getDeclaredField("viewModelStores").apply { isAccessible = true }.get(nav) as Map<*, *>
        // Exactly one T must exist across all back-stack entries, so this fails if the screen sits
        // twice in the stack.
        return stores.values.flatMap { s -> (s as ViewModelStore).keys().map { s[it] } }.filterIsInstance<T>().single()
    }

    /**
     * Does [block] as an earlier launch of the app would: its own objects over the same stored
     * cookies, so the next launch of MainActivity starts from the session it left.
     */
    fun <T> earlierLaunch(block: suspend (AuthRepository, ProfileRepository) -> T): T {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // A new jar over the application context uses the same persisted cookies that the launched
        // app will load.
        val jar = NetworkModule.provideCookieJar(context)
        val api = NetworkModule.provideApi(NetworkModule.provideOkHttpClient(jar))
        val session = SessionManager(context, jar)
        val me = MeRepository(api, session)
        val result = runBlocking { block(AuthRepository(api, session, me), ProfileRepository(api, me)) }
        // Let that launch's session writes land, as they would have before its process ended: the
        // last one stores the user it last saw.
        val userJson = session.cachedUser.value?.let { Json.encodeToString(UserDto.serializer(), it) }
        // Tries up to 500 rounds, each idling the main looper and sleeping 10 ms, so it waits at
        // least 5 seconds. On timeout it returns the result without failing.
        repeat(500) {
            if (runBlocking { context.dataStore.data.first()[stringPreferencesKey("user_json")] } == userJson) return result
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result
    }

    /** An account made and signed in by an earlier launch; onboarded unless told otherwise. */
    fun signedUp(email: String = EMAIL, onboarded: Boolean = true, pin: String? = null) = earlierLaunch { auth, profile ->
        auth.register(email, PASSWORD, PASSWORD, "Léa")
        // Skipped for onboarded = false, which leaves the account on the onboarding screen at the
        // next launch.
        if (onboarded) profile.finishOnboarding("2026-12-01", emptyList())
        if (pin != null) profile.setPin(pin)
    }

    /**
     * Returns the first node whose text matches exactly, or as a substring. On timeout it prints
     * the semantics tree of every root, including dialogs and popups, before rethrowing.
     */
    fun waitForText(text: String, substring: Boolean = false, timeoutMillis: Long = 10_000): SemanticsNodeInteraction {
        try {
            rule.waitUntil(timeoutMillis) {
                rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
            }
        } catch (e: Throwable) {
            rule.onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println("DEBUG waiting for '$text':\n" + rule.onAllNodes(isRoot())[it].printToString()) }
            throw e
        }
        return rule.onAllNodesWithText(text, substring = substring)[0]
    }

    fun click(text: String) {
        // Idling after the click lets recomposition and navigation settle before the next lookup.
        waitForText(text).performClick()
        rule.waitForIdle()
    }

    companion object {
        /**
         * Both test accounts use this password, which passes the backend's 8-character minimum.
         */
        const val EMAIL = "lea@example.fr"
        const val PASSWORD = "motdepasse1"
    }

    /** Scrolls the screen's list until [text] stands clear of the bottom bar, and returns its node. */
    fun scrollTo(text: String): SemanticsNodeInteraction {
        // The first node with a scroll-to-index action is taken as the screen's list.
        rule.waitUntil(10_000) { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        val list = rule.onAllNodes(hasScrollToIndexAction())[0]
        repeat(20) {
            // The text must end 160 px above the list's bottom, the room the bottom bar covers.
            val limit = list.fetchSemanticsNode().boundsInRoot.bottom - 160f
            // Gives the distance from the text's bottom down to that line: a list bottom of 1800
            // gives a limit of 1640, and a text bottom of 1700 gives dy 60. While the text is not
            // yet composed, it scrolls a blind 300 px.
            val dy = rule.onAllNodesWithText(text).fetchSemanticsNodes().firstOrNull()?.let { it.boundsInRoot.bottom - limit } ?: 300f
            if (dy <= 0f) return waitForText(text)
            list.performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, dy) }
            // Advancing the clock lets the scroll and any new lazy items land before the next
            // measurement.
            rule.mainClock.advanceTimeBy(500)
        }
        // After 20 rounds it still returns the node even if it lies under the bar, and waitForText
        // fails only if the text never appeared.
        return waitForText(text)
    }

    fun assertGone(text: String) {
        // Idling first lets a leaving node disappear before the check.
        rule.waitForIdle()
        rule.onNodeWithText(text).assertDoesNotExist()
    }
}
