package com.sydetia.soma.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.sydetia.soma.ui.theme.SomaBordeaux
import com.sydetia.soma.ui.theme.SomaChipInactiveBorder
import com.sydetia.soma.ui.theme.SomaCream
import com.sydetia.soma.ui.theme.SomaTextWarm

/** A selectable pill: filled bordeaux when selected, outlined otherwise. */
@Composable
fun SomaChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(50)
    Box(
        modifier = modifier
            .clip(shape)
            .background(if (selected) SomaBordeaux else SomaCream)
            .border(1.dp, if (selected) SomaBordeaux else SomaChipInactiveBorder, shape)
            .semantics { this.selected = selected }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = if (selected) SomaCream else SomaTextWarm)
    }
}
