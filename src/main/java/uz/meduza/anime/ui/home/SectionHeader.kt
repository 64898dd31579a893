/*
 * Draws a section's title in the theme's titleLarge style with a smaller gray subtitle below it,
 * indented 20 dp on both sides with 12 dp of space beneath.
 */
package uz.meduza.anime.ui.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uz.meduza.anime.core.ui.theme.TextGray

@Composable
internal fun SectionHeader(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 12.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        Text(subtitle, color = TextGray, fontSize = 13.sp)
    }
}
