/*
 * Builds the Material 3 Typography used by TortaFenTheme. It overrides seven text roles, each with
 * the default font family, a fixed size and line height, and a palette colour set inside the
 * style.
 */
package uz.meduza.anime.core.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Styles not set here keep their Material defaults. Sizes step down from 28sp for headlineLarge to
 * 10sp for labelSmall, and each line height sits 4 to 6sp above its size (28 to 34, 12 to 16).
 * Only bodyMedium uses TextGray; the rest use TextWhite. These colours come from the style rather
 * than the colour scheme unless a caller passes a color.
 */
val Typography = Typography(
    headlineLarge = TextStyle(
        color = TextWhite,
        fontSize = 28.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        lineHeight = 34.sp
    ),
    headlineMedium = TextStyle(
        color = TextWhite,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        lineHeight = 28.sp
    ),
    titleLarge = TextStyle(
        color = TextWhite,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        lineHeight = 24.sp
    ),
    titleMedium = TextStyle(
        color = TextWhite,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.Default,
        lineHeight = 20.sp
    ),
    bodyLarge = TextStyle(
        color = TextWhite,
        fontSize = 14.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        lineHeight = 20.sp
    ),
    bodyMedium = TextStyle(
        color = TextGray,
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.Default,
        lineHeight = 16.sp
    ),
    labelSmall = TextStyle(
        color = TextWhite,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.Default,
        lineHeight = 14.sp
    )
)
