/*
 * Both lambdas draw the same auto-mirrored back arrow, which flips in right-to-left layouts, with
 * "Retour" as its accessibility description.
 */
package com.sydetia.soma.ui.guide

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/*
 * Lambdas composables partagées par l'écran du guide : icône de retour de la barre supérieure.
 */
internal object ComposableSingletonsGuideScreenKt {
    /**
     * Stored once in an object val, so the same lambda instance is reused rather than rebuilt on
     * each recomposition.
     */
    internal val listBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Retour",
        )
    }
    /**
     * Draws the same icon as listBackIcon but is a separate lambda object.
     */
    internal val articleBackIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Retour",
        )
    }
}
