/*
 * Lays out the app's top bar as one full-width row: the logo and navy wordmark sit on the left,
 * and a weighted spacer pushes two circular icon buttons to the right edge. Only the add button
 * passes its click on, to the caller's onScanClick. The notifications button has an empty handler.
 */
package com.sydetia.soma.ui.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.sydetia.soma.ui.components.CircleIconButton
import com.sydetia.soma.ui.theme.SomaLogo
import com.sydetia.soma.ui.theme.somaNavy

/** Top bar :
 * logotype + "Soma" wordmark (navy), bouton icône -
 * "+" ouvre la quick-log (scanner), second cercle = cloche (décorative pour l'instant). */
@Composable
fun SomaTopBar(onScanClick: () -> Unit, modifier: Modifier = Modifier) {
    // The background is applied before statusBarsPadding, so the colour also fills the status bar
    // inset while the content is pushed below it.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .padding(horizontal = 16.dp)
            .padding(top = 10.dp, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        SomaLogo(size = 26.dp, crescentColor = somaNavy)
        Text(
            text = "Soma",
            style = MaterialTheme.typography.titleLarge,
            color = somaNavy,
            modifier = Modifier.padding(start = 9.dp),
        )
        // A weight of 1f takes all leftover width, so the two buttons stay against the end of the
        // row.
        Spacer(Modifier.weight(1f))
        CircleIconButton(
            icon = { Icon(Icons.Outlined.Add, contentDescription = "Logger un aliment") },
            onClick = onScanClick,
        )
        // The 4dp start padding keeps the two circles from touching.
        CircleIconButton(
            icon = { Icon(Icons.Outlined.Notifications, contentDescription = "Notifications") },
            onClick = {},
            modifier = Modifier.padding(start = 4.dp),
        )
    }
}
