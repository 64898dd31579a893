package uz.meduza.anime.ui.home

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import uz.meduza.anime.MainActivity

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    @Test fun startShowsHome() {
        compose.onNodeWithText("Bosh sahifa").assertExists()
        compose.onNodeWithText("Meduza Anime").assertExists()
    }
}
