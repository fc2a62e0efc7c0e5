/*
 * Draws a circular cycle gauge: a background ring, then three arcs for elapsed days, the bleeding
 * window and a short stretch after it, each turned from day numbers into fractions of the cycle
 * length. The phase label, the day number and the subtitle sit stacked in the center. phaseLabel
 * turns each CyclePhase into its French display text.
 */
package com.sydetia.soma.ui.dashboard

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sydetia.soma.domain.CyclePhase
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaPeach2
import com.sydetia.soma.ui.theme.SomaPurple
import com.sydetia.soma.ui.theme.SomaPurpleLight
import com.sydetia.soma.ui.theme.SomaTanRing
import com.sydetia.soma.ui.theme.SomaTextBody

@Composable
fun CycleProgressRing(
    cycleNumber: Int,
    phase: CyclePhase,
    cycleLength: Int,
    currentDay: Int,
    bleedStartDay: Int,
    bleedEndDay: Int,
    subtitle: String,
    modifier: Modifier = Modifier,
) {
    // coerceAtLeast(1) keeps a zero or negative cycleLength from dividing by zero.
    val safeCycle = cycleLength.coerceAtLeast(1).toFloat()
    // Day 14 of 28 gives 0.5, half the ring; days past the cycle length clamp to a full ring.
    val progress = (currentDay / safeCycle).coerceIn(0f, 1f)
    // Bleed days are inclusive, hence the +1: days 1 to 5 of 28 give 5/28 ≈ 0.18. An end before
    // the start clamps to 0, and the sweep is capped at 0.6 of the ring.
    val bleedSweep = ((bleedEndDay - bleedStartDay + 1) / safeCycle).coerceIn(0f, 0.6f)
    // Day 1 maps to fraction 0, the top of the ring.
    val bleedStart = ((bleedStartDay - 1) / safeCycle).coerceIn(0f, 1f)
    val bleedEnd = (bleedEndDay / safeCycle).coerceIn(0f, 1f)
    // Leaves 0.02 before the top and is capped at 0.3: a bleed ending on day 5 of 28 gives 1 −
    // 0.179 − 0.02 ≈ 0.80, clamped to 0.3.
    val tanSweep = (1f - bleedEnd - 0.02f).coerceIn(0f, 0.3f)

    Box(
        modifier = modifier.size(236.dp),
        contentAlignment = Alignment.Center,
    ) {
        Canvas(modifier = Modifier.size(236.dp)) {
            val stroke = 13.dp.toPx()
            // Insetting by half the stroke keeps the thick stroke inside the canvas bounds.
            val topLeft = Offset(stroke / 2f, stroke / 2f)
            val arcSize = Size(size.width - stroke, size.height - stroke)
            // Fraction trimmed from each arc's sweep so that neighbouring round-capped arcs stay
            // visually apart.
            val gap = 0.012f

            // Fond
            drawArc(
                color = SomaPeach2,
                startAngle = -90f,
                sweepAngle = 359.9f,
                useCenter = false,
                topLeft = topLeft,
                size = arcSize,
                style = Stroke(width = stroke, cap = StrokeCap.Round),
            )

            // An offset of -90° puts fraction 0 at twelve o'clock. Arcs with zero or negative
            // sweeps are skipped, and the other sweeps keep at least 0.01 of the ring (3.6°). Arcs
            // drawn later paint over earlier ones, so the bleed arc covers the progress arc.
            fun arc(startFrac: Float, sweepFrac: Float, color: androidx.compose.ui.graphics.Color) {
                if (sweepFrac <= 0f) return
                drawArc(
                    color = color,
                    startAngle = -90f + startFrac * 360f,
                    sweepAngle = (sweepFrac - gap).coerceAtLeast(0.01f) * 360f,
                    useCenter = false,
                    topLeft = topLeft,
                    size = arcSize,
                    style = Stroke(width = stroke, cap = StrokeCap.Round),
                )
            }

            // Jours ecoules
            arc(0f, progress, SomaBordeaux)
            // Regles
            arc(bleedStart, bleedSweep, SomaPurpleLight)
            // Apres les regles
            arc(bleedEnd, tanSweep, SomaTanRing)
        }

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text = phaseLabel(phase).uppercase(),
                style = MaterialTheme.typography.labelLarge,
                color = SomaPurple,
            )
            Text(
                text = "J$currentDay",
                style = MaterialTheme.typography.headlineMedium,
                color = SomaNavy,
                fontSize = 58.sp,
            )
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodyMedium,
                color = SomaTextBody,
            )
        }
    }
}

/**
 * This when has no else branch, so adding a CyclePhase value requires a new case here.
 */
fun phaseLabel(phase: CyclePhase): String = when (phase) {
    CyclePhase.MENSTRUAL -> "Phase menstruelle"
    CyclePhase.FOLLICULAR -> "Phase folliculaire"
    CyclePhase.OVULATORY -> "Fenêtre fertile"
    CyclePhase.LUTEAL -> "Phase lutéale"
}
