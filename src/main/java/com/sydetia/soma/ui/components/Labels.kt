package com.sydetia.soma.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaBordeauxDark
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaPeach
import com.sydetia.soma.ui.theme.SomaTextBody
import com.sydetia.soma.ui.theme.SomaTextLabel
import java.util.Locale

/** A small upper-case heading above a group of fields. */
@Composable
fun SectionLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text.uppercase(Locale.ROOT),
        style = MaterialTheme.typography.labelLarge,
        color = SomaTextLabel,
        modifier = modifier.padding(bottom = 8.dp),
    )
}

/** A design note in italics, as written beside a mock-up. */
@Composable
fun AnnotationLabel(text: String) {
    Text(
        text,
        style = MaterialTheme.typography.bodySmall,
        fontStyle = FontStyle.Italic,
        color = SomaBordeaux,
        modifier = Modifier.padding(vertical = 4.dp),
    )
}

/** A screen's heading: a note, a subtitle and the title. */
@Composable
fun Greeting(annotation: String, subtitle: String, title: String) {
    Column(Modifier.padding(bottom = 12.dp)) {
        AnnotationLabel(annotation)
        Text(subtitle.uppercase(Locale.ROOT), style = MaterialTheme.typography.labelLarge, color = SomaTextLabel)
        Text(title, style = MaterialTheme.typography.headlineMedium, color = SomaNavy)
    }
}

/** An error message in a tinted box. */
@Composable
fun ErrorBanner(message: String, modifier: Modifier = Modifier) {
    Text(
        message,
        color = SomaBordeauxDark,
        style = MaterialTheme.typography.bodyMedium,
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(SomaPeach)
            .padding(12.dp),
    )
}

/** A centred spinner filling what it is given. */
@Composable
fun FullScreenLoading(modifier: Modifier = Modifier) {
    Box(modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = SomaBordeaux)
    }
}

/** Bottom space that keeps list content clear of the bottom bar and the FAB above it. */
@Composable
fun bottomChromeContentPadding(): Dp =
    150.dp + WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

/** Invites a free account to go premium. */
@Composable
fun PremiumUpsellCard(onUpgrade: () -> Unit) {
    SomaCard {
        Text("Soma Premium", style = MaterialTheme.typography.titleMedium, color = SomaNavy)
        Text(
            "Rapports détaillés, prédictions affinées et guide complet.",
            style = MaterialTheme.typography.bodyMedium,
            color = SomaTextBody,
            modifier = Modifier.padding(top = 4.dp, bottom = 12.dp),
        )
        SomaButton("Découvrir Premium", onClick = onUpgrade, style = SomaButtonStyle.Primary)
    }
}
