package com.sydetia.soma.ui.journal

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.sydetia.soma.R
import com.sydetia.soma.ui.components.SomaCard
import com.sydetia.soma.ui.theme.SomaDotInactive
import com.sydetia.soma.ui.theme.SomaNavy
import com.sydetia.soma.ui.theme.SomaTerracotta

// Segments 0..10; every segment up to the current level is drawn filled.
@Composable
private fun LevelBarRow(level: Int?, onLevelSelected: (Int) -> Unit) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.Top,
    ) {
        (0..10).forEach { n ->
            val filled = level != null && level >= n
            // Each segment takes weight 1f, so the eleven segments split the row width equally.
            // Clip comes before background and clickable, so both the fill and the touch ripple
            // keep the rounded shape. Tapping a segment reports its index n, 0 through 10. With
            // level 3, segments 0 to 3 fill, and a null level leaves every segment unfilled.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(40.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (filled) SomaNavy else SomaDotInactive)
                    .clickable { onLevelSelected(n) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {}
        }
    }
}

@Composable
private fun ReminderInfoBanner() {
    SomaCard(
        padding = 14.dp,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // A null contentDescription makes accessibility services skip the icon, and the text
            // beside it carries the message.
            Icon(
                imageVector = Icons.Default.NotificationsActive,
                contentDescription = null,
                tint = SomaTerracotta,
                modifier = Modifier.size(18.dp),
            )
            Text(
                text = stringResource(R.string.reminder_info),
                fontSize = 13.sp,
                color = SomaNavy.copy(alpha = 0.8f),
            )
        }
    }
}
