/*
 * Defines the app's fixed palette as top-level Compose Color constants, grouped by role: brand,
 * accents, text, card backgrounds, interactive states, a dark palette and warnings. Each value is
 * a packed 0xAARRGGBB literal with alpha FF, so every color here is fully opaque. Some names share
 * one value but are separate constants, so editing one leaves the others unchanged.
 */
package com.sydetia.soma.ui.theme

import androidx.compose.ui.graphics.Color

// --- Brand ---
val SomaBordeaux       = Color(0xFF9C3350)
val SomaBordeauxDark   = Color(0xFF7A2540)
/**
 * SomaLogo draws its crescent in this color by default, and SomaTextHeading repeats the same
 * value.
 */
val SomaNavy           = Color(0xFF1C2143)
val SomaNavy2          = Color(0xFF2C2F55)
/**
 * Holds the same value as SomaDarkBg.
 */
val SomaScannerBg      = Color(0xFF141827)
val SomaCream          = Color(0xFFFDF6F1)
/**
 * SomaLogo uses this as the default for both its outer ring and its dot.
 */
val SomaTan            = Color(0xFFC08A63)

// --- App accents ---
val SomaPurple         = Color(0xFF6E5BA6)
val SomaPurpleLight    = Color(0xFFD9CBEF)
val SomaPurpleBg       = Color(0xFFF0E2F5)
val SomaPurpleBgAlt    = Color(0xFFEDE7F8)
val SomaPurpleText     = Color(0xFF3B3462)
val SomaTanRing        = Color(0xFFEBD8CB)
val SomaGreen          = Color(0xFF6E8C6E)

// --- Text ---
val SomaTextHeading    = Color(0xFF1C2143)
val SomaTextLabel      = Color(0xFFA2938C)
val SomaTextBody       = Color(0xFF8C7F79)
val SomaTextMuted      = Color(0xFFB4A7A0)
val SomaTextWarm       = Color(0xFF5A4A44)
val SomaTextDark       = Color(0xFF3E3A38)

// --- Card / section backgrounds ---
val SomaPeach          = Color(0xFFF7E6DF)
val SomaPeach2         = Color(0xFFF4E5DE)
val SomaBorderPeach    = Color(0xFFEDDCD4)
val SomaBorderDivider  = Color(0xFFF6ECE7)
val SomaBorderDashed   = Color(0xFFE2CFC6)
val SomaBorderTextarea = Color(0xFFF0E0D9)

// --- Inactive / interactive ---
val SomaChipInactiveBorder = Color(0xFFEFE0D9)
val SomaDotInactive        = Color(0xFFFDF3EF)
val SomaDotInactiveBorder  = Color(0xFFF0DED6)
val SomaWaterSelected      = Color(0xFFCFE0E6)
val SomaWaterSelectedBorder = Color(0xFFA9C6D0)
/**
 * Same value as SomaPeach2, so editing either one leaves the other as it is.
 */
val SomaCorpsTrackBg       = Color(0xFFF4E5DE)
val SomaCorpsInactiveText  = Color(0xFF9A8A83)
val SomaCalendarOtherMonth = Color(0xFFD8C9C2)

// --- Dark palette ---
val SomaDarkBg         = Color(0xFF141827)
val SomaDarkCard       = Color(0xFF1C2036)
val SomaDarkRingTrack  = Color(0xFF232840)
val SomaDarkPeriod     = Color(0xFFB84663)
val SomaDarkFertile    = Color(0xFF7E6BB8)
val SomaDarkUpcoming   = Color(0xFF8A6B52)
val SomaDarkText       = Color(0xFFEFE4DC)
val SomaDarkTextMuted  = Color(0xFF7C7A93)
val SomaDarkTextMuted2 = Color(0xFF6B6982)
val SomaDarkAccentPink = Color(0xFFD9738C)
val SomaDarkAccentPurple = Color(0xFFA996E0)

// --- Warnings ---
val SomaWarning        = Color(0xFFD98A3D)
val SomaTerracotta     = Color(0xFFC4694A)
