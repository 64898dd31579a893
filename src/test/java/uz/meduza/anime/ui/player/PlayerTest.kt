/*
 * Robolectric tests of the player screen, each entered through fromContinueWatching. That helper
 * seeds BackendStub with one watched episode, stores a session, syncs, launches MainActivity and
 * opens the episode from home, then runs the test body inside the live scenario. The tests check
 * what the player shows and what reaches the stub's history, its comment likes and the app's
 * LocalStore. Playback needs playUntil, because the player's time moves only when the test
 * advances the main looper, while its loader works in real time.
 */
package uz.meduza.anime.ui.player

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.TestListenableWorkerBuilder
import backend.BackendStub
import backend.episodes
import backend.findEpisode
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import uz.meduza.anime.MainActivity
import uz.meduza.anime.forgetViewModelApplication
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.core.sync.SyncWorker
import uz.meduza.anime.data.local.LocalStore

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp") // home shows continue watching without scrolling
class PlayerTest {
    @get:Rule val compose = createEmptyComposeRule()
    /**
     * The stub and the account are made per test instance, so each test starts with this one
     * account and with history only from fromContinueWatching.
     */
    private val stub = BackendStub().start()
    private val app = RuntimeEnvironment.getApplication()
    private val ep = "qilich-sanati-s1-e1"
    private val user = stub.addAccount("ali@meduza.uz", "ali", "secret1")

    @Before fun newViewModelFactory() = forgetViewModelApplication()

    @After fun stop() = stub.stop()

    private fun shown(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    private fun waitFor(text: String) = compose.waitUntil(20_000) { shown(text) }

    /** Starts the app signed in with [ep] watched to 700 s of 1440, opens it from home's continue watching. */
    private fun fromContinueWatching(block: () -> Unit) {
        ApiClient.baseUrl = stub.url
        // Leaves 740 s of 1440, which the card shows as 12 whole minutes, the text waited for
        // below.
        stub.history[user.id] = mutableMapOf(ep to BackendStub.Watched(700, 1440))
        val (access, refresh) = stub.openSession(user)
        SessionManager.getInstance(app).saveSession(access, refresh, user.id, "ali", user.email, false, "USER", null)
        runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("12 daqiqa qoldi")
            compose.onNodeWithText("12 daqiqa qoldi").performScrollTo().performClick()
            // The comments header with its count marks that the player screen has loaded.
            waitFor("IZOHLAR (2)")
            block()
        }
    }

    // The player keeps time by the Robolectric clock, which moves only when told to; its loader runs in real time.
    private fun playUntil(condition: () -> Boolean) {
        // Sets a real-time cap of 60 s. Each pass advances 20 ms of looper time, sleeps 20 ms of
        // wall time for the loader, and lets compose settle.
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "the player never got there" }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
            compose.waitForIdle()
        }
    }

    /**
     * A pause button on screen is taken to mean the player is playing.
     */
    private fun playing() = compose.onAllNodesWithContentDescription("Pauza").fetchSemanticsNodes().isNotEmpty()

    /**
     * Reads the first comment straight from the stub through the app's own API service. The !!
     * operators fail the test if the reply has no data.
     */
    private fun likes() = runBlocking { ApiClient.getService(app).getEpisodeComments(ep).body()!!.data!![0] }

    @Test fun anEpisodeOpensThePlayerAndLeavingAtOnceKeepsTheSavedSpot() = fromContinueWatching {
        compose.onNodeWithText("1-Fasl \u2022 1-qism").assertExists()
        compose.onAllNodesWithText("Vasiyat").assertCountEquals(2) // over the video and under it
        // Texts from the two comments, including the first comment's like count of 12, which a
        // later test clicks.
        listOf("sakura", "Boshlanishi juda zo'r!", "12", "ronin", "4").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithContentDescription("Orqaga").performClick()
        waitFor("12 daqiqa qoldi")
        // The backend still holds the seeded 700 s after leaving.
        assertEquals(700, stub.history[user.id]!![ep]!!.stoppedAt)
    }

    @Test fun leavingBeforeTheStreamLoadsKeepsTheSavedSpot() {
        // Sets the catalogue episode's duration to 0 in the stub before the app starts.
        stub.findEpisode(ep)!!.let { (_, season, i) -> episodes(season)[i] }.addProperty("duration", 0) // its stream answers 404
        fromContinueWatching {
            compose.onNodeWithContentDescription("Orqaga").performClick()
            waitFor("12 daqiqa qoldi") // not a duration the player never learnt
        }
    }

    @Test fun theStreamPlays() = fromContinueWatching {
        playUntil(::playing)
        // 24:00 is the 1440 s duration written as minutes and seconds.
        compose.onNodeWithText(" / 24:00", substring = true).assertExists()
        compose.onNodeWithContentDescription("Pauza").performClick()
        compose.onNodeWithContentDescription("Ijro etish").assertExists()
    }

    @Test fun likingACommentCountsAtTheBackendAndAgainUnlikes() = fromContinueWatching {
        // The first comment's like count is its button. Each press toggles the like at the
        // backend, from 12 to 13 and back.
        compose.onNodeWithText("12").performClick()
        waitFor("13")
        assertEquals(13 to true, likes().let { it.likesCount to it.isLiked })
        compose.onNodeWithText("13").performClick()
        waitFor("12")
        assertEquals(12 to false, likes().let { it.likesCount to it.isLiked })
    }

    @Test fun aSpoilerShowsOnlyWhenRevealed() = fromContinueWatching {
        assertTrue(!shown("ustoz tirik"))
        compose.onNodeWithText("Spoiler!", substring = true).performScrollTo().performClick()
        waitFor("Oxirida ustoz tirik bo'lib chiqadi.")
        assertTrue(!shown("Spoiler!"))
    }

    /**
     * Takes the part of the label before " / " as m:ss: "12:05 / 24:00" gives 12*60+5 = 725
     * seconds.
     */
    private fun shownPosition() = compose.onNodeWithText(" / 24:00", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text]
        .first { " / " in it.text }.text.substringBefore(" / ").split(":").map(String::toInt).let { (m, s) -> m * 60 + s }

    @Test fun playbackStartsAtTheSavedSpotAndLeavingSavesTheLaterOne() = fromContinueWatching {
        playUntil(::playing)
        assertTrue(shownPosition() >= 700)
        // Advances 25 s of player time at once.
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS) // saved while playing at 10 and 20 s
        compose.waitForIdle()
        compose.onNodeWithContentDescription("Pauza").performClick()
        compose.waitForIdle()
        val position = shownPosition()
        compose.onNodeWithContentDescription("Orqaga").performClick()
        // The value shown at pause must be the one the backend receives after leaving.
        compose.waitUntil(20_000) { stub.history[user.id]!![ep]!!.stoppedAt == position }
        // At least the 700 s start plus the 25 s advanced.
        assertTrue(position >= 725)
        // The app's local store must hold the same position as its first history entry.
        assertEquals(position, runBlocking { LocalStore.getInstance(app).watchHistory().first() }.first().stoppedAt)
        // The card's minutes are rounded down: at 725 s, (1440-725)/60 = 11, so the card reads "11
        // daqiqa qoldi".
        waitFor("${(1440 - position) / 60} daqiqa qoldi")
    }

    @Test fun aPremiumEpisodePlaysOnlyForAPremiumAccount() = fromContinueWatching {
        compose.onNodeWithContentDescription("Orqaga").performClick()
        // Back on home, the hero's Ko'rish button is the way into the episode's detail.
        waitFor("Ko'rish")
        compose.onNodeWithText("Ko'rish").performClick() // the detail, on its details tab
        // Opens the detail's episodes tab and then the premium episode; it is used both before and
        // after buying.
        val openPremiumEpisode = {
            waitFor("Qismlar (3)")
            compose.onNodeWithText("Qismlar (3)").performClick()
            waitFor("Tog' qal'asi")
            compose.onNodeWithText("Tog' qal'asi").performClick()
        }
        openPremiumEpisode()
        waitFor("Video mavjud emas")
        compose.onNodeWithContentDescription("Orqaga").performClick()
        // Buys premium outside the UI: an order made through the app's service is marked paid in
        // the stub's billing.
        val order = runBlocking { ApiClient.getService(app).createPremiumOrder() }.body()!!.data!!
        stub.billing.markPaid(order.id)
        openPremiumEpisode()
        waitFor("1-Fasl \u2022 3-qism")
        playUntil(::playing)
        assertTrue(!shown("Video mavjud emas"))
    }
}
