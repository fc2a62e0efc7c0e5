package com.sydetia.soma.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/** One tab of the bottom bar, built in SomaBottomBar.kt. */
internal data class BottomTab(val route: String, val label: String, val icon: ImageVector)
