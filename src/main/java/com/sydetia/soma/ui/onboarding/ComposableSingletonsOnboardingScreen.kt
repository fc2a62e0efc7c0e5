/*
 * Keeps the RowScope label content ("OK", "Annuler" and a muted "J'ai déjà un compte") as single
 * shared lambda values in one object, so callers reuse them.
 */
package com.sydetia.soma.ui.onboarding

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsOnboardingScreenKt {
    val okLabel: @Composable RowScope.() -> Unit = {
        Text(text = "OK")
    }
    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Annuler")
    }
    val alreadyHaveAccountLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "J'ai déjà un compte",
            color = mutedText,
        )
    }
}
