package com.sydetia.soma.ui.navigation

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so no other file can build one.
 */
private data class BottomTab(val route: String, val label: String, val icon: ImageVector)
