/*
 * Renders the app's bottom navigation row of five tabs and a separate round add button.
 * SomaBottomBar turns each entry of bottomTabs into an equal-width icon-and-label column. It
 * highlights the column whose route equals selectedRoute and reports taps by route through
 * onTabSelected. It keeps no state, so the caller owns the selected route and must pass it back in
 * after each tap. SomaFab is independent, and the caller positions it through its modifier.
 */
package com.sydetia.soma.ui.navigation

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.EditNote
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaBorderPeach
import com.sydetia.soma.ui.theme.SomaCream

/**
 * List order is the left-to-right order on screen. Each route string is compared for equality with
 * selectedRoute, so it must match the routes the caller passes in.
 */
private val bottomTabs = listOf(
    BottomTab("dashboard", "Aujourd'hui", Icons.Outlined.WbSunny),
    BottomTab("calendar", "Cycle", Icons.Outlined.CalendarMonth),
    BottomTab("journal", "Journal", Icons.Outlined.EditNote),
    BottomTab("corps", "Corps", Icons.Outlined.MonitorWeight),
    BottomTab("moi", "Moi", Icons.Outlined.Person),
)

@Composable
fun SomaBottomBar(
    selectedRoute: String?,
    onTabSelected: (String) -> Unit,
) {
    // Background and border come before navigationBarsPadding, so the cream fill reaches under the
    // system navigation bar while the tabs are pushed above it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SomaCream.copy(alpha = 0.96f))
            .border(BorderStroke(1.dp, SomaBorderPeach.copy(alpha = 0.6f)))
            .navigationBarsPadding()
            .padding(horizontal = 8.dp)
            .padding(top = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.Bottom,
    ) {
        bottomTabs.forEach { tab ->
            val isSelected = selectedRoute == tab.route
            val tint = if (isSelected) SomaBordeaux else Color(0xFFB0A19A)
            // weight(1f) gives each of the five tabs a fifth of the row. Because clickable
            // precedes padding, the padded area also responds to taps.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickable { onTabSelected(tab.route) }
                    .padding(top = 6.dp, bottom = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    imageVector = tab.icon,
                    contentDescription = tab.label,
                    modifier = Modifier.size(22.dp),
                    tint = tint,
                )
                Text(
                    text = tab.label,
                    style = MaterialTheme.typography.labelSmall,
                    color = tint,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
        }
    }
}

@Composable
fun SomaFab(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // navigationBarsPadding comes before size, so the 58dp circle is lifted above the system bar
    // rather than shrunk. Clickable comes after the background, so its touch bounds match the 58dp
    // circle's box.
    Box(
        modifier = modifier
            .navigationBarsPadding()
            .size(58.dp)
            .background(SomaBordeaux, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = Icons.Filled.Add,
            contentDescription = "Ajouter une note",
            tint = SomaCream,
        )
    }
}
