/*
 * Holds the Corps screen's stateless composable lambdas as fields of one object, so each lambda is
 * created once, when the object initializes, and then reused on every composition. Lambdas with a
 * LazyItemScope receiver are lazy-list item content. Those with no receiver are text labels. The
 * ColumnScope lambda is card body content.
 */
package com.sydetia.soma.ui.corps

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sydetia.soma.ui.components.FullScreenLoading
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.SomaPurpleText

/**
 * Lambdas composables sans état partagées par l'écran Corps, construites une seule fois.
 */
internal object ComposableSingletons {
    @JvmField
    val measurementsLoadingItem: @Composable() (LazyItemScope.() -> Unit) = {
        FullScreenLoading()
    }

    /**
     * These labels take no receiver, so they fit any plain composable slot; any unit in
     * parentheses is part of the displayed text.
     */
    @JvmField
    val weightLabel: @Composable() (() -> Unit) = {
        Text("Poids (kg)")
    }

    @JvmField
    val waistLabel: @Composable() (() -> Unit) = {
        Text("Taille (cm)")
    }

    @JvmField
    val hipsLabel: @Composable() (() -> Unit) = {
        Text("Hanches (cm)")
    }

    // Contenu de la carte d'introduction.
    @JvmField
    val introCardContent: @Composable() (ColumnScope.() -> Unit) = {
        Text(
            text = "Ton corps, ta boussole".uppercase(),
            style = MaterialTheme.typography.labelLarge,
            color = SomaPurpleText,
        )
        Text(
            text = "Adapte l'intensité de tes séances à la phase de ton cycle.",
            style = MaterialTheme.typography.bodyMedium,
            color = SomaPurpleText,
            modifier = Modifier.padding(top = 6.dp),
        )
    }

    /**
     * Passes the shared introCardContent instance instead of a new lambda; the title inside it is
     * uppercased on each composition rather than stored uppercased.
     */
    @JvmField
    val introCardItem: @Composable() (LazyItemScope.() -> Unit) = {
        SomaCard(padding = 18.dp, content = introCardContent)
    }

    @JvmField
    val activityLabel: @Composable() (() -> Unit) = {
        Text("Activité")
    }

    @JvmField
    val durationLabel: @Composable() (() -> Unit) = {
        Text("Durée (min)")
    }

    /**
     * Same content as measurementsLoadingItem and mealsLoadingItem, but a distinct instance.
     */
    @JvmField
    val sportLoadingItem: @Composable() (LazyItemScope.() -> Unit) = {
        FullScreenLoading()
    }

    @JvmField
    val mealsLoadingItem: @Composable() (LazyItemScope.() -> Unit) = {
        FullScreenLoading()
    }

    @JvmField
    val mealLabel: @Composable() (() -> Unit) = {
        Text("Qu'as-tu mangé ?")
    }
}
