/*
 * Exercises the data layer against BackendStub under Robolectric. It covers AuthRepository's
 * login, register, Nexa sign-in and logout, AnimeRepository's fallback to LocalStore when offline,
 * and SyncWorker filling the store. Before each test it repeats the app's start-up: it points
 * ApiClient at the stub, installs a test WorkManager whose SynchronousExecutor runs work on the
 * calling thread, and initialises CacheManager and AndroidAuthContext. The session and the store
 * come from getInstance and are shared by the repositories and the assertions. waitFor polls
 * because flow emissions and sync work finish on other threads.
 */
package uz.meduza.anime.data

import android.app.Application
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import backend.BackendStub
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import uz.meduza.anime.core.auth.model.AuthTokens
import uz.meduza.anime.core.auth.model.UserInfo
import uz.meduza.anime.core.auth.storage.AndroidAuthContext
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.core.sync.SyncWorker
import uz.meduza.anime.data.local.CacheManager
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.local.entities.WatchHistoryEntity
import uz.meduza.anime.data.models.WatchHistoryItemDto
import uz.meduza.anime.data.repository.AnimeRepository
import uz.meduza.anime.data.repository.AuthRepository

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = BackendStub().start()
    private val session = SessionManager.getInstance(app)
    private val store = LocalStore.getInstance(app)

    @Before fun start() {
        ApiClient.baseUrl = stub.url
        // What the app does when it starts (WorkManager: the test's own, running work at once).
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        CacheManager.init(app)
        AndroidAuthContext.context = app
    }

    @After fun stop() = stub.stop()

    private fun waitFor(done: () -> Boolean) {
        // Checks up to 501 times, 10 ms apart (about 5 s), then fails with "timed out".
        for (i in 0..500) if (done()) return else Thread.sleep(10)
        throw AssertionError("timed out")
    }

    /**
     * single() requires exactly one work item under that unique name.
     */
    private fun work(name: String) = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().single()

    @Test fun loginSavesTheSessionOrReturnsTheServersMessage() = runBlocking {
        stub.addAccount("ali@meduza.uz", "ali", "secret1")
        // A wrong password returns the server's own message and leaves no token in the session.
        assertEquals("Invalid login or password", AuthRepository(app).login("ali", "wrong").exceptionOrNull()?.message)
        assertNull(session.getAccessTokenSync())

        // The email, typed in another case, still signs in. The session then holds the returned
        // access token and the user.
        val auth = AuthRepository(app).login("ALI@meduza.uz", "secret1").getOrThrow()
        assertEquals(auth.tokens.accessToken, session.getAccessTokenSync())
        assertEquals("ali", session.getUser()?.username)

        ApiClient.baseUrl = stub.url + "v0/" // a path the server does not serve: 404, empty body
        // The 404 comes with an empty body, so there is no server message; the fixed fallback text
        // with the status code in parentheses is expected.
        assertEquals("Login yoki parol noto'g'ri (404)", AuthRepository(app).login("ali", "secret1").exceptionOrNull()?.message)
    }

    @Test fun registerCreatesTheAccountAndSignsIn() = runBlocking {
        val auth = AuthRepository(app).register("vali@meduza.uz", "vali", "secret1").getOrThrow()
        // The stub then holds exactly one account, the new one, and the session's user is that
        // account.
        assertEquals(auth.user.id, stub.accounts.single().id)
        assertEquals(auth.user.id, session.getUser()?.id)

        // The same email in another case counts as already registered.
        assertEquals("Email is already registered", AuthRepository(app).register("Vali@meduza.uz", "v2", "secret2").exceptionOrNull()?.message)
        // Field errors come as a list; the first message is shown.
        assertEquals("Password must be at least 6 characters", AuthRepository(app).register("g@meduza.uz", "g", "123").exceptionOrNull()?.message)
    }

    @Test fun nexaSignInBecomesABackendSession() = runBlocking {
        val tokens = AuthTokens(accessToken = "idp-access", idToken = "idp-id")
        val profile = UserInfo(sub = "nexa-7", email = "nodir@meduza.uz", username = "nodir", picture = "https://img.example/n.png")
        // The provider's tokens and profile are exchanged for a backend session. The profile
        // picture becomes the session's avatar, and the profile's username becomes the account's.
        val auth = AuthRepository(app).loginWithNexa(tokens, profile).getOrThrow()
        assertEquals(auth.tokens.accessToken, session.getAccessTokenSync())
        assertEquals("https://img.example/n.png", session.getUser()?.avatar)
        assertEquals("nodir", stub.accounts.single().username)
        // The same identity signs in to the same account.
        assertEquals(auth.user.id, AuthRepository(app).loginWithNexa(tokens, profile).getOrThrow().user.id)
    }

    @Test fun logoutClearsEverythingEvenWithTheBackendDown() = runBlocking {
        stub.addAccount("ali@meduza.uz", "ali", "secret1")
        AuthRepository(app).login("ali", "secret1").getOrThrow()
        // Loading the list fills the store and scheduling adds periodic work, so logout has both
        // to clear. Stopping the stub means logout runs with the backend unreachable.
        AnimeRepository(app).getAnimeList().getOrThrow()
        SyncWorker.schedulePeriodic(app)
        stub.stop()

        AuthRepository(app).logout()
        // Logout must still drop the token, empty the stored animes and cancel the unique work
        // "sync_periodic".
        assertNull(session.getAccessTokenSync())
        assertEquals(emptyList<Any>(), store.getAnimes())
        assertEquals(WorkInfo.State.CANCELLED, work("sync_periodic").state)
    }

    @Test fun anAnimeLoadedOnceIsServedFromTheStoreOffline() = runBlocking {
        val repo = AnimeRepository(app)
        val online = repo.getAnimeDetail("qilich-sanati").getOrThrow()
        // Online, the detail has two seasons, with 3 and 2 episodes.
        assertEquals(listOf(3, 2), online.seasons.map { it.episodes.size })
        repo.getAnimeList().getOrThrow()
        stub.stop()
        CacheManager.clearAllMemory() // as after a restart: only the store is left

        val offline = repo.getAnimeDetail("qilich-sanati").getOrThrow()
        // Offline, the detail equals the online one except that seasons is empty and
        // totalReleasedEpisodes is 0.
        assertEquals(online.copy(seasons = emptyList(), totalReleasedEpisodes = 0), offline)
        // The type filter is applied to the stored list, and the result keeps this order.
        assertEquals(listOf("sokin-shahar", "tog-ruhi"), repo.getAnimeList(type = "MOVIE").getOrThrow().map { it.slug })
    }

    @Test fun syncFillsTheStoreAndTheFlowsEmitEachWrite() = runBlocking {
        val emitted = CopyOnWriteArrayList<List<WatchHistoryItemDto>>()
        // Collection runs on IO into a thread-safe list, because emissions arrive on another
        // thread while this one polls.
        val collecting = launch(Dispatchers.IO) { store.watchHistory().collect { emitted += it } }
        // The first emission is the history as it stands when collection starts.
        waitFor { emitted.size == 1 }
        store.saveHistory(WatchHistoryEntity("x-s1-e1", 1, "X", null, null, "x", "X", null, 60, 120, 50, 1))
        // Each write to the store must produce a new emission.
        waitFor { emitted.size == 2 }
        assertEquals("X", emitted[1].single().episode.anime.title)

        val a = stub.addAccount("ali@meduza.uz", "ali", "secret1")
        stub.favourites[a.id] = mutableMapOf("sokin-shahar" to 5L)
        // The stub's favourites and history for this account are what the sync should copy into
        // the store.
        stub.history[a.id] = mutableMapOf("qilich-sanati-s2-e1" to BackendStub.Watched(700, 1430))
        AuthRepository(app).login("ali", "secret1").getOrThrow() // schedules a sync
        // The test waits until the one-time sync has finished, then requires it to have succeeded
        // rather than failed or been cancelled.
        waitFor { work("sync_once").state.isFinished }
        assertEquals(WorkInfo.State.SUCCEEDED, work("sync_once").state)

        assertEquals(listOf("Sokin shahar"), store.bookmarks().first().map { it.anime.title })
        // Emissions can come before the synced item, so the test waits until the latest one starts
        // with the synced episode.
        waitFor { emitted.last().firstOrNull()?.episode?.id == "qilich-sanati-s2-e1" }
        // single() also requires the local entry written earlier to be gone.
        val item = emitted.last().single()
        assertEquals("2-Fasl", item.episode.season?.title)
        assertEquals("Qilich san'ati", item.episode.anime.title)
        // The test expects 48 from Watched(700, 1430): 700 × 100 / 1430 = 48.95, rounded down.
        assertEquals(48, item.progressPercent)
        // runBlocking waits for its children, so the endless collection must be cancelled for the
        // test to end.
        collecting.cancel()
    }
}
