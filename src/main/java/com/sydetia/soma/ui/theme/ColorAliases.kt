/*
 * Gives each theme colour a second, lower-case top-level name holding the same value, so screens
 * can use either spelling; a colour added to the theme gets a lower-case name only once it has its
 * own line here.
 */
package com.sydetia.soma.ui.theme

// Lower-case names the screens import, for the colours of Color.kt.
val somaBordeaux = SomaBordeaux
val somaBorderTextarea = SomaBorderTextarea
val somaCorpsInactiveText = SomaCorpsInactiveText
val somaCorpsTrackBg = SomaCorpsTrackBg
val somaCream = SomaCream
val somaDotInactive = SomaDotInactive
val somaDotInactiveBorder = SomaDotInactiveBorder
val somaGreen = SomaGreen
val somaNavy = SomaNavy
val somaNavy2 = SomaNavy2
val somaPeach2 = SomaPeach2
val somaPurpleBg = SomaPurpleBg
val somaPurpleText = SomaPurpleText
val somaTan = SomaTan
val somaTextBody = SomaTextBody
val somaTextLabel = SomaTextLabel
val somaTextMuted = SomaTextMuted
val somaWarning = SomaWarning
val somaWaterSelected = SomaWaterSelected
val somaWaterSelectedBorder = SomaWaterSelectedBorder
