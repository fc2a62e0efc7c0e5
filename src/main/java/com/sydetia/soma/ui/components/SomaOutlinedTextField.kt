package com.sydetia.soma.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** An outlined field of the app's forms, with its label inside. */
@Composable
fun SomaOutlinedTextField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = false,
    minLines: Int = 1,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        modifier = modifier,
        singleLine = singleLine,
        minLines = minLines,
        shape = RoundedCornerShape(12.dp),
    )
}

/** A card that opens with a section heading. */
@Composable
fun SomaSectionTitle(title: String, content: @Composable ColumnScope.() -> Unit) {
    SomaCard {
        SectionLabel(title)
        content()
    }
}
