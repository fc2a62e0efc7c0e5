package com.sydetia.soma.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.sydetia.soma.ui.theme.somaBordeaux

object `ComposableSingletons$LoginScreenKt` {
    /**
     * Held in an object, so every use shares this one row-content lambda instance.
     */
    internal val `lambda$190828300`: @Composable RowScope.() -> Unit = {
        Text("Pas encore de compte ? Créer un compte", color = somaBordeaux)
    }
}
