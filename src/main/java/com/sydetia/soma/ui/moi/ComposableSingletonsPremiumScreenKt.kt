/*
 * Holds the back-arrow icon for PremiumScreen as one composable lambda, created once and reused.
 */
package com.sydetia.soma.ui.moi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.sydetia.soma.ui.theme.somaCream

// Lambda composable sans capture, partagée par PremiumScreen.
object ComposableSingletonsPremiumScreenKt {
    /**
     * Tinted with somaCream, with "Retour" as its content description for accessibility.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Retour", tint = somaCream)
    }
}
