package com.sydetia.soma.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.SomaBorderDashed
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaCream
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaPeach
import com.sydetia.soma.ui.theme.SomaTextBody

/** The app's full-width button; while [loading] it shows a spinner and ignores taps. */
@Composable
fun SomaButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    style: SomaButtonStyle = SomaButtonStyle.Primary,
    loading: Boolean = false,
) {
    val (container, content, border) = when (style) {
        SomaButtonStyle.Primary -> Triple(SomaBordeaux, SomaCream, null)
        SomaButtonStyle.Dark -> Triple(SomaNavy, SomaCream, null)
        SomaButtonStyle.Light -> Triple(SomaPeach, SomaNavy, null)
        SomaButtonStyle.Outline -> Triple(Color.Transparent, SomaNavy, BorderStroke(1.5.dp, SomaNavy))
        SomaButtonStyle.Dashed -> Triple(Color.Transparent, SomaTextBody, BorderStroke(1.dp, SomaBorderDashed))
    }
    OutlinedButton(
        onClick = { if (!loading) onClick() },
        modifier = modifier.fillMaxWidth().height(50.dp),
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.outlinedButtonColors(containerColor = container, contentColor = content),
        border = border,
    ) {
        Box(contentAlignment = Alignment.Center) {
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = content, strokeWidth = 2.dp)
            } else {
                Text(text, style = MaterialTheme.typography.labelLarge)
            }
        }
    }
}
