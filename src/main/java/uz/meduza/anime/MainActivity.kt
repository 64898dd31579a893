/*
 * Hosts the Compose App as this activity's whole content, drawn edge to edge behind the system
 * bars. The window background is set to the app's background colour so that nothing else shows
 * around or before the content.
 */
package uz.meduza.anime

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.activity.compose.setContent
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Window background matches the app background
        window.decorView.setBackgroundColor(MeduzaBackground.toArgb())
        setContent {
            App()
        }
    }
}
