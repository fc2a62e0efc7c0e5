/*
 * Keeps the Calendar and Journal destination bodies as shared lambdas, each ignoring its
 * NavBackStackEntry argument and drawing its screen with no parameters.
 */
package com.sydetia.soma.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.sydetia.soma.ui.cycle.CalendarScreen
import com.sydetia.soma.ui.journal.JournalScreen

object ComposableSingletons_SomaNavGraphKt {
  /**
   * Matches the content lambda shape that navigation-compose expects for a destination.
   */
  internal val calendarContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CalendarScreen()
  }

  internal val journalContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    JournalScreen()
  }
}
