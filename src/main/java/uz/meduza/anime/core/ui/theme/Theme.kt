/*
 * Wraps app content in a Material 3 theme that always uses one dark colour scheme and the shared
 * Typography. It also paints the hosting window's status and navigation bars in the background
 * colour.
 */
package uz.meduza.anime.core.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Maps palette tokens onto Material roles; roles not named here keep their darkColorScheme
 * defaults.
 */
private val DarkColorScheme = darkColorScheme(
    primary = PrimaryCyan,
    onPrimary = OnPrimary,
    primaryContainer = CardDarkElevated,
    onPrimaryContainer = PrimaryCyanLight,
    secondary = CardDark,
    onSecondary = TextWhite,
    background = BackgroundDark,
    onBackground = TextWhite,
    surface = SurfaceDark,
    onSurface = TextWhite,
    surfaceVariant = CardDark,
    onSurfaceVariant = TextGray
)

@Composable
fun TortaFenTheme(
    content: @Composable () -> Unit
) {
    val colorScheme = DarkColorScheme

    val view = LocalView.current
    // Skipped in layout preview, where the view's context need not be an Activity.
    if (!view.isInEditMode) {
        // Paint the system bars to match the dark background and keep their icons light
        SideEffect {
            // The cast throws if the composition is hosted by a context that is not an Activity.
            val window = (view.context as Activity).window
            window.statusBarColor = BackgroundDark.toArgb()
            window.navigationBarColor = BackgroundDark.toArgb()
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
            WindowCompat.getInsetsController(window, view).isAppearanceLightNavigationBars = false
        }
    }

    // There is no light or dynamic branch, so the same dark scheme applies whatever the system
    // setting.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
