/*
 * Defines fixed ARGB colour constants for a dark palette. Theme.kt maps several of them into a
 * Material dark colour scheme, and Type.kt uses the text colours inside its text styles.
 */
package uz.meduza.anime.core.ui.theme

import androidx.compose.ui.graphics.Color

// === Background tokens ===
val BackgroundDark = Color(0xFF0F1015)
val SurfaceDark = Color(0xFF16171F)
val CardDark = Color(0xFF1F222E)
val CardDarkElevated = Color(0xFF282B3A)

// === Primary accent ===
val PrimaryCyan = Color(0xFF00E5BE)
val PrimaryCyanDark = Color(0xFF00B894)
val PrimaryCyanLight = Color(0xFF64FFDA)
val OnPrimary = Color(0xFF000000)

// === Text tokens ===
val TextWhite = Color(0xFFFFFFFF)
val TextGray = Color(0xFF9E9E9E)
val TextMuted = Color(0xFF6B6E7D)
val TextLight = Color(0xFFCFD2DE)

// === Semantic colors ===
val BadgeSeriesRed = Color(0xFFFF4D4D)
/**
 * Holds the same value as PrimaryCyan but is declared on its own, so changing one does not change
 * the other.
 */
val BadgeMovieCyan = Color(0xFF00E5BE)
val StarGold = Color(0xFFFFD700)
val PremiumGold = Color(0xFFFFA000)

// === Input / Border ===
val InputBackground = Color(0xFF1B1D26)
val InputBorder = Color(0xFF2A2D3C)
val DividerDark = Color(0xFF232634)
