/*
 * Holds fixed pieces of the cycle calendar screen as composable lambdas: a heading with
 * instructions, previous and next month arrow icons, a three-colour legend row, a history title
 * and an empty grid cell. Each lambda is stored once in a field of this object, so every caller
 * reading a field gets the same lambda instance. None captures outside state; they read only theme
 * colours and typography. The receiver types tie them to where they can run: lazy list items, lazy
 * grid items, or any composable slot.
 */
@file:Suppress("NAME_SHADOWING")

package com.sydetia.soma.ui.cycle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaPurple
import com.sydetia.soma.ui.theme.SomaPurpleLight
import com.sydetia.soma.ui.theme.SomaTextBody
import com.sydetia.soma.ui.theme.SomaTextLabel

internal object ComposableSingletonsCalendarScreenKt {
  @JvmField
  internal var headerItem: @Composable LazyItemScope.() -> Unit =
      @Composable { 
      Text(text = "Cycle", modifier = Modifier    .padding(
              top = 4.dp,
        bottom = 4.dp,)  , color = SomaNavy, style = MaterialTheme.typography.headlineMedium)
      Text(text = "Appuie sur un jour pour marquer tes r\u00E8gles, m\u00EAme en retard.", modifier = Modifier    .padding(bottom = 16.dp,)  , color = SomaTextBody, style = MaterialTheme.typography.bodyMedium)
}
  /**
   * Icon-only button content needs the content description so screen readers announce the action.
   * Size and tint match nextMonthIcon.
   */
  @JvmField
  internal var previousMonthIcon: @Composable () -> Unit =
      @Composable { 
    Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Mois pr\u00E9c\u00E9dent", modifier = Modifier    .size(15.dp)  , tint = SomaBordeaux)
}
  @JvmField
  internal var nextMonthIcon: @Composable () -> Unit =
      @Composable { 
    Icon(imageVector = Icons.Filled.ChevronRight, contentDescription = "Mois suivant", modifier = Modifier    .size(15.dp)  , tint = SomaBordeaux)
}
  @JvmField
  internal var legendItem: @Composable LazyItemScope.() -> Unit =
      @Composable { 
    // Spaces the three legend dots 8 dp apart, in the order periods, fertile window, ovulation.
    Row(modifier = Modifier    .padding(top = 16.dp,
        bottom = 4.dp,)  , horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
      LegendDot(label = "R\u00E8gles", color = SomaBordeaux)
      LegendDot(label = "Fen\u00EAtre fertile", color = SomaPurpleLight)
      LegendDot(label = "Ovulation", color = SomaPurple)
    }
}
  @JvmField
  internal var historyTitleItem: @Composable LazyItemScope.() -> Unit =
      @Composable { 
    // Kotlin's uppercase() is locale-invariant, so the title reads HISTORIQUE on every device.
    Text(text = "Historique".uppercase()     , modifier = Modifier .padding(top = 18.dp,
        bottom = 9.dp,)    , color = SomaTextLabel, style = MaterialTheme.typography.labelLarge)
}
  /**
   * The index parameter is never read. aspectRatio(1f) sets the height equal to the width the grid
   * column gives, so the cell fills a square slot and draws nothing.
   */
  @JvmField
  internal var blankDayCell: @Composable LazyGridItemScope.(index: Int) -> Unit =
      @Composable { 
    Box(modifier = Modifier .aspectRatio(1f)  )
}
}
