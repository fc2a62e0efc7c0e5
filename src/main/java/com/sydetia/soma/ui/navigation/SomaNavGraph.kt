/*
 * Builds the app's one navigation host. It waits for a startup view model to choose the first
 * route, then lays out a top bar and the route content, and on bottom-tab routes adds a bottom bar
 * and a floating button over that content. Each screen gets callbacks that call navigate or
 * popBackStack, so no screen holds the controller. Login, register, unlock, onboarding and logout
 * all navigate with popUpTo(0), which clears the whole back stack so Back cannot return to the
 * previous phase. A local boolean drives the quick-log sheet: the button sets it and the sheet's
 * dismiss callback clears it.
 */
package com.sydetia.soma.ui.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.sydetia.soma.core.LocalAppContainer
import com.sydetia.soma.ui.FullScreenLoadingRoot
import com.sydetia.soma.ui.StartupViewModel
import com.sydetia.soma.ui.auth.LoginScreen
import com.sydetia.soma.ui.auth.PinLockScreen
import com.sydetia.soma.ui.auth.RegisterScreen
import com.sydetia.soma.ui.components.QuickLogSheet
import com.sydetia.soma.ui.corps.CorpsScreen
import com.sydetia.soma.ui.dashboard.DashboardScreen
import com.sydetia.soma.ui.guide.GuideArticleScreen
import com.sydetia.soma.ui.guide.GuideListScreen
import com.sydetia.soma.ui.moi.MoiScreen
import com.sydetia.soma.ui.moi.PremiumScreen
import com.sydetia.soma.ui.onboarding.OnboardingScreen
import com.sydetia.soma.ui.scan.ScanScreen
import kotlinx.coroutines.launch

/**
 * Navigation graph with a bottom tab bar, a floating-action button that
 * opens the quick-log sheet, and a top bar on tab routes.
 *
 * Non-tab routes (login, register, onboarding, scan, guide, premium, pin_lock)
 * render full-screen — no bottom bar / FAB overlay.
 */
@Composable
fun SomaNavGraph() {
    // The container from the composition local supplies the repositories and session manager used
    // by the startup view model and by the PIN screen's logout action.
    val container  = LocalAppContainer.current
    val navController = rememberNavController()

    // ── Startup / resume routing ──────────────────────────────────────────
    // Decide where to land; the start destination is null while still computing.
    val startupVm: StartupViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because the factory ignores modelClass and always builds a
            // StartupViewModel. It holds only while viewModel() is asked for that type, which the
            // declared type of startupVm ensures.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                StartupViewModel(container.meRepository, container.sessionManager) as T
        },
    )
    // While startDestination is null, only the loading root is drawn and the function returns
    // early. Once the view model sets a route, recomposition reaches NavHost, so the graph is
    // never built with a placeholder start route.
    val startDestination = startupVm.startDestination ?: run {
        // Still computing — show a loading root.
        FullScreenLoadingRoot()
        return
    }

    // Bottom bar is visible only on tab routes.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // This is the route pattern, not the filled-in path; an article shows as
    // "guide_article/{slug}". It is null until NavHost has placed its first back-stack entry.
    val currentRoute = navBackStackEntry?.destination?.route
    val showBottomChrome = currentRoute in Routes.bottomTabs

    // This scope is tied to this composable's lifetime. It runs the suspending logout from the PIN
    // screen's callback.
    val scope = rememberCoroutineScope()

    // Plain remember keeps the flag across recompositions but not across activity recreation, so
    // an open sheet closes after a configuration change.
    var showQuickLog by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
    ) {
        // ── Header ────────────────────────────────────────────────────────
        if (showBottomChrome) {
            // Scan is pushed on top of the current tab's stack. It is not a tab, so the chrome
            // hides, and Back returns to the tab.
            SomaTopBar(onScanClick = {
                navController.navigate("scan")
            })
        }

        // ── Main Content ──────────────────────────────────────────────────
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.TopStart,
        ) {
            // NavHost sits in a Box so the bottom bar and the button draw over the screens instead
            // of shrinking them. Screens therefore extend underneath the bar.
            NavHost(
                navController     = navController,
                startDestination  = startDestination,
                modifier          = Modifier.fillMaxSize(),
            ) {
                // ── Auth ──────────────────────────────────────────────────
                composable("login") {
                    // hasPin picks the next route: true sends the user to pin_lock, false to
                    // dashboard. In both cases popUpTo(0) removes login from the stack.
                    LoginScreen(onLoggedIn = { hasPin ->
                        navController.navigate(
                            if (hasPin) "pin_lock" else "dashboard",
                        ) { popUpTo(0) }
                    }, onNavigateToRegister = {
                        navController.navigate("register")
                    })
                }
                composable("register") {
                    // A new account goes to onboarding rather than the dashboard. "Back to login"
                    // only pops, returning to whatever entry pushed register.
                    RegisterScreen(onRegisterSuccess = {
                        navController.navigate("onboarding") { popUpTo(0) }
                    }, onNavigateToLogin = { navController.popBackStack() })
                }
                composable("pin_lock") {
                    PinLockScreen(onUnlocked = {
                        navController.navigate("dashboard") { popUpTo(0) }
                    }, onLogout = {
                        // Sign out fully and send the user to Login.
                        scope.launch {
                            // Navigation runs after logout returns, inside the same coroutine, so
                            // Login appears only once the sign-out call has finished.
                            container.authRepository.logout()
                            navController.navigate("login") { popUpTo(0) }
                        }
                    })
                }
                composable("onboarding") {
                    OnboardingScreen(onFinished = {
                        navController.navigate("dashboard") { popUpTo(0) }
                    })
                }

                // ── Main Tabs ─────────────────────────────────────────────
                composable("dashboard") {
                    DashboardScreen(
                        onArticleClick  = { slug ->
                            navController.navigate(Routes.guideArticle(slug))
                        },
                    )
                }
                composable("calendar", content = ComposableSingletons_SomaNavGraphKt.calendarContent)
                composable("journal", content = ComposableSingletons_SomaNavGraphKt.journalContent)
                composable("corps")    {
                    // Scan is pushed from the Corps tab the same way as from the top bar.
                    CorpsScreen(onScan = { navController.navigate("scan") })
                }
                composable("moi") {
                    MoiScreen(
                        onLoggedOut   = { navController.navigate("login") { popUpTo(0) } },
                        onOpenPremium = { navController.navigate("premium") },
                        onOpenGuide   = { navController.navigate("guide") },
                    )
                }

                // ── Secondary / Full-screen ───────────────────────────────
                composable("guide") {
                    GuideListScreen(
                        onNavigateToArticle = { slug -> navController.navigate(Routes.guideArticle(slug)) },
                        onBack = { navController.popBackStack() },
                    )
                }
                // The slug is read from the path argument that Routes.guideArticle fills in. If
                // the argument is absent, an empty string is passed to the article screen
                // unchanged.
                composable("guide_article/{slug}") { backStack ->
                    val slug = backStack.arguments?.getString("slug") ?: ""
                    GuideArticleScreen(slug = slug, onBack = { navController.popBackStack() })
                }
                composable("premium") {
                    PremiumScreen(onBack = { navController.popBackStack() })
                }
                composable("scan") {
                    ScanScreen(onBack = { navController.popBackStack() })
                }
            }

            // ── Bottom Bar (tab routes only) ───────────────────────────────
            if (showBottomChrome) {
                // This full-width Box is pinned to the bottom of the content area, so the bar
                // overlays the lower edge of the current screen.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    SomaBottomBar(
                        selectedRoute    = currentRoute,
                        onTabSelected    = { route ->
                            navController.navigate(route) {
                                // Popping to the dashboard, the root of every signed-in stack, with
                                // saveState keeps one tab on top of it, so switching tabs does not
                                // grow the back stack and each tab's own stack is saved.
                                popUpTo("dashboard") {
                                    saveState = true
                                }
                                // launchSingleTop stops a tap on the already-selected tab from
                                // pushing a second copy of it.
                                launchSingleTop = true
                                // restoreState brings back the stack saved by saveState when that
                                // tab was last left, for example an open article under the
                                // dashboard.
                                restoreState = true
                            }
                        },
                    )
                }

                // ── Floating Action Button ──────────────────────────────
                SomaFab(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .padding(end = 20.dp, bottom = 86.dp),
                    onClick  = { showQuickLog = true },
                )
            }
        }
    }

    // ── Quick-Log Sheet ────────────────────────────────────────────────────
    if (showQuickLog) {
        // The sheet is declared outside the Column, so it draws over the whole layout. Only the
        // floating button sets the flag, and only this dismiss callback clears it.
        QuickLogSheet(onDismiss = { showQuickLog = false })
    }
}
