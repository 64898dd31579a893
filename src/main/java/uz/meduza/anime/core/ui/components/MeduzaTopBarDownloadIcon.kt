/*
 * Draws a 20dp download icon tinted TextWhite, labelled "Downloads" for accessibility.
 */
package uz.meduza.anime.core.ui.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import uz.meduza.anime.core.ui.theme.TextWhite

/**
 * It is declared as a lambda value, not a function, so it can be passed directly as a composable
 * slot argument.
 */
val MeduzaTopBarDownloadIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Download,
        contentDescription = "Downloads",
        modifier = Modifier.size(20.dp),
        tint = TextWhite
    )
}
