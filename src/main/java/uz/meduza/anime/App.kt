package uz.meduza.anime

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Colors are ARGB, so the leading FF means fully opaque.
 */
val MeduzaBackground = Color(0xFF0F1015)
val MeduzaSurface = Color(0xFF16171F)
val MeduzaCard = Color(0xFF1F222E)
val MeduzaCardElevated = Color(0xFF282B3A)
val MeduzaCyan = Color(0xFF00E5BE)
val MeduzaCyanLight = Color(0xFF64FFDA)
val MeduzaGold = Color(0xFFFFD700)
val MeduzaRed = Color(0xFFFF4D4D)
val MeduzaTextWhite = Color(0xFFFFFFFF)
val MeduzaTextGray = Color(0xFF9E9E9E)
val MeduzaTextMuted = Color(0xFF6B6E7D)

@Composable
fun App() {
    // Color slots not set here keep darkColorScheme defaults.
    MaterialTheme(
        colorScheme = darkColorScheme(
            primary = MeduzaCyan,
            onPrimary = Color.Black,
            background = MeduzaBackground,
            onBackground = MeduzaTextWhite,
            surface = MeduzaSurface,
            onSurface = MeduzaTextWhite,
        )
    ) {
    }
}
