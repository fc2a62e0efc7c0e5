/*
 * Holds one reusable composable lambda, scoped to a row, that draws the logout label in the
 * bordeaux theme colour.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.sydetia.soma.ui.theme.somaBordeaux

object ComposableSingletonsPinLockScreenKt {
    internal val logoutLabel: @Composable RowScope.() -> Unit = {
        Text("Se déconnecter", color = somaBordeaux)
    }
}
