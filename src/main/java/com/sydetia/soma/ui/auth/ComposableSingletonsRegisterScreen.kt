/*
 * Holds one reusable composable lambda, scoped to a row, that draws the login-link label text in
 * the bordeaux theme colour.
 */
package com.sydetia.soma.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.sydetia.soma.ui.theme.somaBordeaux

object ComposableSingletonsRegisterScreenKt {
    internal val loginLinkLabel: @Composable RowScope.() -> Unit = {
        Text("Déjà un compte ? Se connecter", color = somaBordeaux)
    }
}
