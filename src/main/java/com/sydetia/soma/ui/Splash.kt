/*
 * Shows a full-screen loading view, with the breathing logo and a loading label centred both ways
 * on the theme background.
 */
package com.sydetia.soma.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.sydetia.soma.ui.theme.SomaBreathingLogo

@Composable
fun FullScreenLoadingRoot() {
    // Surface paints the background colour across the whole screen behind the logo.
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background
    ) {
        // The Column fills the screen so that its centre arrangement and alignment put the logo in
        // the middle.
        androidx.compose.foundation.layout.Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            SomaBreathingLogo(label = "Chargement...")
        }
    }
}
