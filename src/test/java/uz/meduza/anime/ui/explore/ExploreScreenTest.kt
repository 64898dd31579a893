/*
 * Robolectric UI tests that drive MainActivity's explore screen against a BackendStub made for
 * each test, and check which titles the result grid holds and in what order. The order-0 rule
 * starts the stub and points ApiClient.baseUrl at it before the order-1 compose rule launches the
 * activity, and it stops the stub afterwards. waitGrid polls until the expected titles stand in
 * reading order and the excluded ones are absent, so every click is followed by a wait instead of
 * an immediate assertion.
 */
package uz.meduza.anime.ui.explore

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import backend.BackendStub
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import uz.meduza.anime.MainActivity
import uz.meduza.anime.forgetViewModelApplication
import uz.meduza.anime.core.network.ApiClient

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp") // tall enough for the whole result grid
class ExploreScreenTest {
    @get:Rule(order = 0)
    val backend = object : ExternalResource() {
        lateinit var stub: BackendStub
        override fun before() { forgetViewModelApplication(); stub = BackendStub().start(); ApiClient.baseUrl = stub.url }
        override fun after() = stub.stop()
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Uses fetchSemanticsNodes instead of an assertion, so inside waitUntil it returns false
     * rather than throwing. It matches the whole text, not a substring.
     */
    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Gives a sort key in reading order: a node at x=200, y=100 gives 1,000,200 and one at x=10,
     * y=300 gives 3,000,010. Any lower row therefore ranks after the row above it, while x decides
     * the order within a row.
     */
    private fun top(text: String) = rule.onNodeWithText(text).fetchSemanticsNode().positionInRoot.let { it.y * 10_000 + it.x }

    /** Waits until every title is shown, in this grid order, and each of [gone] is not. */
    private fun waitGrid(vararg titles: String, gone: List<String> = emptyList()) = rule.waitUntil(5_000) {
        // The && chain calls top only once every title is shown, because onNodeWithText needs a
        // matching node. zipWithNext then demands strictly rising keys.
        titles.all(::shown) && gone.none(::shown) && titles.map(::top).zipWithNext().all { (a, b) -> a < b }
    }

    private fun openExplore() {
        rule.onNodeWithText("Qidiruv").performClick()
        waitGrid("Qora olov", "Tungi qorovul", "Qilich san'ati")
    }

    @Test
    fun typeFilterAndSortChangeTheGrid() {
        openExplore()
        rule.onNodeWithText("Film").performClick()
        waitGrid("Sokin shahar", "Tog' ruhi", gone = listOf("Qora olov", "Qilich san'ati"))
        rule.onNodeWithText("Serial").performClick()
        waitGrid("Qora olov", "Tungi qorovul", "Qilich san'ati", gone = listOf("Sokin shahar"))
        // Sorting by rating, with the series filter still on, puts Qilich san'ati first and
        // Yulduzlar yo'li ahead of Tungi qorovul.
        rule.onNodeWithText("Reyting").performClick()
        waitGrid("Qilich san'ati", "Yulduzlar yo'li", "Tungi qorovul", gone = listOf("Sokin shahar"))
    }

    @Test
    fun genreSheetNarrowsChipsAndGrid() {
        openExplore()
        rule.onNodeWithText("Janrlar").performClick()
        rule.waitUntil(5_000) { shown("Drama") }
        val field = rule.onNode(hasSetTextAction())
        // Leading and trailing spaces and capital letters must not matter, and the match may fall
        // in the middle of a word, as in Ilmiy-fantastika.
        field.performTextReplacement("  FANTAST ")
        rule.waitUntil(5_000) { shown("Fantastika") && shown("Ilmiy-fantastika") && !shown("Drama") }
        field.performTextReplacement("   ")
        rule.waitUntil(5_000) { shown("Drama") && shown("Komediya") }
        rule.onNodeWithText("Yopish").assertExists()
        rule.onNodeWithText("Jangari").performClick()
        rule.onNodeWithText("Fantastika").performClick()
        // The apply button's label carries the number of picked genres.
        rule.onNodeWithText("Qo'llash (2)").performClick()
        waitGrid("Qora olov", "Qilich san'ati", gone = listOf("Tungi qorovul", "Sokin shahar"))
        // The selected genre's chip in the screen removes it; then "Tozalash" clears the rest.
        rule.onNodeWithText("Fantastika").performClick()
        waitGrid("Qora olov", "Tungi qorovul", "Qilich san'ati", gone = listOf("Fantastika"))
        // Index 0 is used because more than one node may read Tozalash; the first one is clicked.
        rule.onAllNodesWithText("Tozalash")[0].performClick()
        waitGrid("Qora olov", "Tungi qorovul", "Qilich san'ati", "Sokin shahar", gone = listOf("Jangari"))
    }

    @Test
    fun cardOpensTheAnimeDetail() {
        openExplore()
        rule.onNodeWithText("Qilich san'ati").performClick()
        // App opens Screen.Detail for the card's slug: its first episode shows, explore's bar is gone.
        rule.waitUntil(10_000) { shown("Vasiyat") && !shown("Qidiruv") }
    }
}
