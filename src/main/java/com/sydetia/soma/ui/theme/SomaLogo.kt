package com.sydetia.soma.ui.theme

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Soma brand mark — a crescent drawn imperatively in a Canvas as a path
// difference (big circle minus offset circle), plus an outer ring and a dot.
//
// Geometry is authored on a 32×32 viewBox and scaled to whatever the caller
// passes as `size`.

@Composable
fun SomaLogo(
    modifier: Modifier = Modifier,
    size: Dp = 26.dp,
    crescentColor: Color = SomaNavy,
    ringColor: Color = SomaTan,
    dotColor: Color = SomaTan,
) {
    // On a non-square canvas the mark scales to the shorter side and sits top-left, not centred.
    // At 64×64 px, s = 2: ring radius 30 px, stroke 2.4 px, outer edge 31.2 px, so the ring stays
    // unclipped.
    Canvas(modifier = modifier.size(size)) {
        // Author on a 32×32 grid — scale to the actual canvas size at draw time
        // so the moon keeps its proportions.
        val s = this.size.minDimension / 32f

        // Outer ring.
        drawCircle(
            color = ringColor,
            radius = 15f * s,
            center = Offset(16f * s, 16f * s),
            style = Stroke(width = 1.2f * s),
        )

        // Build the crescent: big circle centered (13,16) r=13, minus a smaller
        // circle centered (17.5,16) r=11. The offset punches out the right
        // side and leaves a crescent on the left.
        val big = Path().apply {
            // Spans x 0–26; at the midline the crescent is thickest, from x = 0 to 6.5, where the
            // hole starts.
            addOval(Rect(
                center = Offset(13f * s, 16f * s),
                radius = 13f * s,
            ))
        }
        val hole = Path().apply {
            // Reaches x = 28.5, past the big circle's right edge at 26, so no sliver is left on
            // the right.
            addOval(Rect(
                center = Offset(17.5f * s, 16f * s),
                radius = 11f * s,
            ))
        }
        val crescent = Path().apply {
            // op() fills the receiver with the boolean difference.
            op(big, hole, PathOperation.Difference)
        }
        // The dot spans x 18.4–23.6, wholly inside the hole, so it never overlaps the crescent.
        drawPath(path = crescent, color = crescentColor)

        // Dot — sits in the hollow on the right of the crescent.
        drawCircle(
            color = dotColor,
            radius = 2.6f * s,
            center = Offset(21f * s, 16f * s),
        )
    }
}
