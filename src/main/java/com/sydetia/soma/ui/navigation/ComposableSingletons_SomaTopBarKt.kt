/*
 * Provides two fixed icon lambdas, a QR scanner and a notifications bell, both 20 dp and tinted
 * with somaTextBody. Because they are stored once in an object, the same lambda instances are
 * reused on every composition.
 */
package com.sydetia.soma.ui.navigation

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.QrCodeScanner
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.somaTextBody

object ComposableSingletons_SomaTopBarKt {
  /**
   * The contentDescription gives screen readers a label for this icon-only content.
   */
  internal val scanIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.QrCodeScanner,
        contentDescription = "Scanner",
        modifier = Modifier.size(20.dp),
        tint = somaTextBody)
  }

  internal val notificationsIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Outlined.Notifications,
        contentDescription = "Notifications",
        modifier = Modifier.size(20.dp),
        tint = somaTextBody)
  }
}
