/*
 * Supplies fixed composable content for MoiScreen: the page title, the profile name placeholder
 * text and the section headers. Each header is drawn through SettingsGroupTitle. Because they are
 * vals in one object, each lambda is created once and the same instance is handed back on every
 * recomposition.
 */
package com.sydetia.soma.ui.moi

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.somaNavy

// Lambdas composables sans capture, partagées par MoiScreen.
object ComposableSingletonsMoiScreenKt {
    /**
     * Only the page title sets its own style, colour and padding instead of going through
     * SettingsGroupTitle.
     */
    internal val titleItem: @Composable LazyItemScope.() -> Unit = {
        Text(
            "Moi",
            modifier = Modifier.padding(top = 4.dp, bottom = 14.dp),
            style    = MaterialTheme.typography.headlineMedium,
            color    = somaNavy
        )
    }

    internal val profilesTitleItem: @Composable LazyItemScope.() -> Unit = {
        SettingsGroupTitle("Mes profils")
    }

    /**
     * Unlike the other values it has no LazyItemScope receiver, so it can be used outside a lazy
     * list item.
     */
    internal val profileNamePlaceholder: @Composable () -> Unit = {
        Text("Ex : ma sœur")
    }

    internal val cycleTitleItem: @Composable LazyItemScope.() -> Unit = {
        SettingsGroupTitle("Mon cycle")
    }

    internal val remindersTitleItem: @Composable LazyItemScope.() -> Unit = {
        SettingsGroupTitle("Rappels")
    }

    internal val applicationTitleItem: @Composable LazyItemScope.() -> Unit = {
        SettingsGroupTitle("Application")
    }

    internal val securityTitleItem: @Composable LazyItemScope.() -> Unit = {
        SettingsGroupTitle("Sécurité")
    }
}
