/*
 * Compose UI tests of the anime detail screen. Each test launches MainActivity against BackendStub
 * with an account already signed in. Before each launch, the view-model factory's cached
 * application is forgotten, ApiClient is pointed at the stub, and a session valid at the stub is
 * saved, so the first screen already has the user. The helpers search the semantics tree and wait
 * up to 10 s. The tests check what the detail shows and what reaches the stub's favourites and
 * history and LocalStore.
 */
package uz.meduza.anime.ui.detail

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import backend.BackendStub
import backend.findAnime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uz.meduza.anime.MainActivity
import uz.meduza.anime.forgetViewModelApplication
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.data.local.LocalStore

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1200dp-h2400dp") // every card of a home row and the whole detail on screen
class AnimeDetailTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = BackendStub().start()
    /**
     * Every test instance has its own stub and its own account.
     */
    private val user = stub.addAccount("ali@meduza.uz", "ali", "secret1")
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before fun start() {
        forgetViewModelApplication()
        ApiClient.baseUrl = stub.url
        // openSession issues tokens the stub accepts, so requests from the saved session are
        // authorised.
        val (access, refresh) = stub.openSession(user)
        // The account is saved as not premium, with role "USER" and no avatar.
        SessionManager.getInstance(app).saveSession(access, refresh, user.id, "ali", user.email, false, "USER", null)
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    @After fun stop() { scenario.close(); stub.stop() }

    private fun shown(text: String, sub: Boolean = true) = compose.onAllNodesWithText(text, sub).fetchSemanticsNodes().isNotEmpty()
    /**
     * waitFor matches the exact text by default, while shown and gone match substrings, so
     * gone("Qismlar (") holds only when no text contains it.
     */
    private fun waitFor(text: String, sub: Boolean = false) = compose.waitUntil(10_000) { shown(text, sub) }
    private fun gone(text: String) = !shown(text)

    // A card of the home row "YANGI" (its badge: "<n> ta qism" or "Film"); it opens the detail on tab 0.
    private fun open(title: String) {
        waitFor(title)
        // Only a node with both the title and a badge text matches, so other places that show the
        // same title are not clicked.
        compose.onNode(hasText(title) and (hasText(" ta qism", true) or hasText("Film"))).performClick()
    }

    private fun back() = compose.onNodeWithContentDescription("Orqaga").performClick()

    @Test fun cardOpensTheDetail() {
        open("Qora olov") // upcoming: the details tab
        waitFor("Tez kunda: olov", true)
        // The upcoming anime has no episodes yet.
        compose.onNodeWithText("Qismlar (0)").assertExists()
        back()
        open("Qilich san'ati")
        waitFor("Vasiyat")
        compose.onNodeWithContentDescription("Qilich san'ati").assertExists() // the poster
        // The first season, with 3 episodes, is the one listed first.
        compose.onNodeWithText("Qismlar (3)").assertExists()
        assertTrue(gone("Yosh qilichboz") && gone("Qaytish"))
        back()
        open("Sokin shahar") // a movie: its synopsis, no tabs
        waitFor("Ikki do'st", true)
        // A movie shows neither the episode tab nor the details tab.
        assertTrue(gone("Qismlar (") && gone("Tafsilotlar"))
        back()
        waitFor("ENG MASHHUR ANIMELAR")
        // In the popular row, the card is told apart by its year and type line; it opens on the
        // second tab, index 1.
        compose.onNode(hasText("Yulduzlar yo'li") and hasText("2021 \u2022 TV")).performClick() // popular: tab 1
        waitFor("Kosmik kema", true)
        assertTrue(gone("Start"))
    }

    @Test fun seasonChoiceAndEpisodeClick() {
        open("Qilich san'ati")
        waitFor("Vasiyat")
        // Choosing season 2 replaces the list: the count becomes 2 and the first season's episode
        // disappears.
        compose.onNodeWithText("2-Fasl").performClick()
        waitFor("Qaytish")
        compose.onNodeWithText("Qismlar (2)").assertExists()
        assertTrue(gone("Vasiyat"))
        compose.onNodeWithText("Qaytish").performClick()
        // Clicking an episode opens the player on it. System back must return to the detail.
        waitFor("2-Fasl \u2022 1-qism") // the player opens on that episode
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        waitFor("Qaytish")
    }

    @Test fun aNewActivityKeepsTheDetailAndBackReturnsHome() {
        open("Qilich san'ati")
        waitFor("Vasiyat")
        // recreate() destroys the activity and builds a new one. The open detail must survive, and
        // back must still lead home.
        scenario.recreate() // a turned phone
        waitFor("Vasiyat")
        back()
        waitFor("ENG MASHHUR ANIMELAR")
    }

    @Test fun bookmarkToggle() {
        // stored reads the first value of the bookmarks flow, which is the store's current
        // bookmarks.
        val stored = { runBlocking { LocalStore.getInstance(app).bookmarks().first() }.map { it.anime.slug } }
        open("Yulduzlar yo'li")
        waitFor("Saqlash")
        compose.onNodeWithText("Saqlash").performClick()
        waitFor("Saqlangan")
        // Saving must reach both the stub's favourites and the local store. Removing it must empty
        // both.
        assertEquals(setOf("yulduzlar-yoli"), stub.favourites[user.id]!!.keys)
        assertEquals(listOf("yulduzlar-yoli"), stored())
        compose.onNodeWithText("Saqlangan").performClick()
        waitFor("Saqlash")
        assertEquals(emptySet<String>(), stub.favourites[user.id]!!.keys)
        assertEquals(emptyList<String>(), stored())
    }

    @Test fun ratingSeven() {
        open("Qora olov")
        waitFor("Baholash", true)
        compose.onNodeWithText("Baholash", substring = true).performClick()
        // The rating slider is found by its SetProgress action and set to 7 before the rating is
        // sent.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(7f) }
        compose.onNodeWithText("Baholash").performClick()
        // A single vote of 7 gives an average of 7.0 with a count of 1.
        waitFor("7.0 (1)")
        waitFor("Sizning bahoingiz: 7", true)
    }

    @Test fun episodeMarkedWatched() {
        open("Yulduzlar yo'li")
        waitFor("Ko'rish (1-qism)")
        compose.onNodeWithContentDescription("Ko'rildi deb belgilash").performClick()
        // Marking episode 1 watched moves the watch button on to episode 2 and records that
        // episode in the stub's history.
        waitFor("Ko'rish (2-qism)")
        assertEquals(setOf("yulduzlar-yoli-s1-e1"), stub.history[user.id]!!.keys)
    }

    @Test fun episodeSync() {
        open("Tungi qorovul")
        // This anime starts with no episodes; the sync button on the episodes tab must load 3.
        waitFor("Qismlar (0)")
        compose.onNodeWithText("Qismlar (0)").performClick()
        compose.onNodeWithText("Qismlarni sinxronlash").performClick()
        waitFor("Birinchi tun")
        compose.onNodeWithText("Qismlar (3)").assertExists()
    }

    @Test fun failedLoadAndRetry() {
        // The test waits for the home screen first, so the slug changes only after the home list
        // has loaded with the original slug.
        waitFor("Maktab hangomasi")
        val anime = stub.findAnime("maktab-hangomasi")!!
        anime.addProperty("slug", "gone") // the backend no longer knows it
        open("Maktab hangomasi")
        // The detail request gets a 404, and its message is shown.
        waitFor("Server xatosi (404)")
        // Restoring the slug lets Retry load the detail, shown by one of its episodes appearing.
        anime.addProperty("slug", "maktab-hangomasi")
        compose.onNodeWithText("Retry").performClick()
        waitFor("Imtihon")
    }
}
