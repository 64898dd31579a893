/*
 * One Robolectric test that seeds BackendStub with a signed-in user's watch history and runs
 * SyncWorker directly so the app's store holds that history. It then launches MainActivity and
 * checks every home section and the premiere countdown. The empty compose rule lets the session
 * and the sync finish before the activity exists. The countdown is checked twice: that it ticks
 * while home is shown, and that time spent on another tab is taken off when home comes back.
 */
package uz.meduza.anime.ui.home

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.work.testing.TestListenableWorkerBuilder
import backend.BackendStub
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import uz.meduza.anime.MainActivity
import uz.meduza.anime.forgetViewModelApplication
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.core.sync.SyncWorker

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp") // tall enough to hold every section
class HomeTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val stub = BackendStub().start()

    @After fun stop() = stub.stop()

    @Test fun startShowsHomeFilledFromTheBackend() {
        forgetViewModelApplication()
        ApiClient.baseUrl = stub.url
        val app = RuntimeEnvironment.getApplication()
        // A signed-in user with history, synced to the store as the app's sync does.
        val user = stub.addAccount("ali@meduza.uz", "ali", "secret1")
        // 700 s watched of 1430 leaves 730 s, which the continue-watching card shows as "12 daqiqa
        // qoldi".
        stub.history[user.id] = mutableMapOf("qilich-sanati-s2-e1" to BackendStub.Watched(700, 1430))
        val (access, refresh) = stub.openSession(user)
        SessionManager.getInstance(app).saveSession(access, refresh, user.id, "ali", user.email, false, "USER", null)
        // Runs synchronously with runBlocking so the history is stored before launch.
        runBlocking { TestListenableWorkerBuilder<SyncWorker>(app).build().doWork() }

        ActivityScenario.launch(MainActivity::class.java).use {
            // The wait is on this one text; the assertions after it do not wait.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Yangi fasl").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithText("Bosh sahifa").assertExists()
            compose.onNodeWithText("Ko'rish").assertExists() // hero: the most watched, Qilich san'ati
            compose.onNodeWithText("2023 \u2022 Jangari \u2022 Fantastika").assertExists()
            compose.onNodeWithText("KO'RISHDA DAVOM ETISH").assertExists()
            compose.onNodeWithText("2-Fasl \u2022 1-qism").assertExists()
            compose.onNodeWithText("12 daqiqa qoldi").assertExists()
            compose.onNodeWithText("YANGI").assertExists()
            compose.onNodeWithText("5 ta qism").assertExists()
            compose.onNodeWithText("ENG MASHHUR ANIMELAR").assertExists()
            compose.onNodeWithText("2022 \u2022 MOVIE").assertExists()
            compose.onNodeWithText("KUTILAYOTGAN PREMYERALAR").assertExists()
            compose.onNodeWithText("Yangi fasl").assertExists()
            // Semantics Text is a list, joined here with ", ". onNodeWithText fails if more than
            // one node contains " kun ".
            val countdown = { compose.onNodeWithText(" kun ", substring = true).fetchSemanticsNode().config[SemanticsProperties.Text].joinToString() }
            // Time passes by both clocks: the system's and the one the card's delay runs on.
            val pass = { ms: Long -> compose.mainClock.advanceTimeBy(ms); ShadowSystemClock.advanceBy(Duration.ofMillis(ms)) }
            val before = countdown()
            pass(3_000)
            val after = countdown()
            // Compares the texts as strings, which follows the remaining time as long as both keep
            // the same layout.
            assertTrue("$before -> $after", after < before)

            // Away from home for a minute, the count comes back a minute lower.
            val seconds = { countdown().split(", ").first { " kun " in it }.split(" kun ", ":").map(String::toLong).let { (d, h, m, s) -> ((d * 24 + h) * 60 + m) * 60 + s } }
            // seconds() takes the part holding " kun " and converts it: "3 kun 04:10:07" gives
            // ((3*24+4)*60+10)*60+7 = 274207.
            val left = seconds()
            // Going to the explore tab takes home off screen while a minute passes.
            compose.onNodeWithText("Qidiruv").performClick()
            pass(60_000)
            compose.onNodeWithText("Bosh sahifa").performClick()
            compose.waitUntil(10_000) { compose.onAllNodesWithText(" kun ", substring = true).fetchSemanticsNodes().isNotEmpty() }
            val back = seconds()
            // Allows one second of slack on either side of the 60 that passed.
            assertTrue("$left -> $back", left - back in 59..61)
        }
    }
}
