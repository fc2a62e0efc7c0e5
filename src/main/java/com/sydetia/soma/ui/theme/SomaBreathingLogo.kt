/*
 * Draws the app logo with a caption centred under it, and makes the logo grow and shrink for as
 * long as the composable stays on screen. One rememberInfiniteTransition drives a float between
 * 0.9 and 1.1. Each direction is a linear 1400 ms tween, and Reverse repeat turns this into a
 * 2.8-second in-and-out cycle.
 */
package com.sydetia.soma.ui.theme

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

/** The logo, gently pulsing, with [label] under it. */
@Composable
fun SomaBreathingLogo(label: String) {
    val scale by rememberInfiniteTransition(label = "breathing").animateFloat(
        initialValue = 0.9f,
        targetValue = 1.1f,
        animationSpec = infiniteRepeatable(tween(1400, easing = LinearEasing), RepeatMode.Reverse),
        label = "scale",
    )
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        // The scale is applied only when drawing, so the layout and the caption's position stay
        // fixed while the logo pulses.
        SomaLogo(modifier = Modifier.scale(scale), size = 64.dp)
        Text(label, style = MaterialTheme.typography.bodyMedium, color = SomaTextBody, modifier = Modifier.padding(top = 16.dp))
    }
}
