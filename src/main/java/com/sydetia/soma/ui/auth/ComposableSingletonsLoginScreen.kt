/*
 * Holds one reusable composable lambda, scoped to a row, that draws the register-link label text
 * in the bordeaux theme colour.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.sydetia.soma.ui.theme.somaBordeaux

object ComposableSingletonsLoginScreenKt {
    internal val registerLinkLabel: @Composable RowScope.() -> Unit = {
        Text("Pas encore de compte ? Créer un compte", color = somaBordeaux)
    }
}
