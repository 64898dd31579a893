/*
 * Runs two background jobs under Robolectric. The premiere notification worker is built with
 * TestListenableWorkerBuilder and run directly against BackendStub. The crash handler is installed
 * on the application. JUnit creates the class once per test, so each test starts its own stub, and
 * the @After method stops it. The crash test replaces the process-wide default uncaught-exception
 * handler and restores it in finally, so later tests see the original one.
 */
package uz.meduza.anime.core

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.work.testing.TestListenableWorkerBuilder
import backend.BackendStub
import backend.findAnime
import java.time.Instant
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uz.meduza.anime.core.crash.MeduzaCrashHandler
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.notifications.PremiereNotificationWorker

@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val stub = BackendStub().start()

    @After fun stop() = stub.stop()

    @Test fun premiereWorkerNotifiesOnlyWithinTheHour() = runBlocking {
        ApiClient.baseUrl = stub.url
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val premiere = stub.findAnime("qora-olov")!!
        // check builds a new worker on each call, so the two runs share no worker instance.
        val check = { TestListenableWorkerBuilder<PremiereNotificationWorker>(app).build() }

        // Two hours ahead (7200 s) is outside the one-hour window, so no notification may be
        // posted. addProperty changes the anime the stub serves, so the worker's next request sees
        // the new date.
        premiere.addProperty("scheduledReleaseDate", Instant.now().plusSeconds(7200).toString())
        check().doWork()
        assertEquals(0, notifications.allNotifications.size)

        // Thirty minutes ahead (1800 s) is inside the hour. single() needs exactly one posted
        // notification, so it also fails if the first run had posted one.
        premiere.addProperty("scheduledReleaseDate", Instant.now().plusSeconds(1800).toString())
        check().doWork()
        val posted = notifications.allNotifications.single()
        assertEquals("\uD83D\uDD25 Bugun Premyera: Qora olov", posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test fun crashIsKeptAndHandedOn() {
        val before = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        // A recording handler is installed first, so MeduzaCrashHandler finds a previous handler
        // to pass the crash on to, and the list shows what it passed.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> handedOn += e }
        try {
            MeduzaCrashHandler.install(app)
            val boom = IllegalStateException("boom")
            // The thread dies from an uncaught exception. The JVM runs the default handler on that
            // thread before it ends, so after join() the handler chain has finished.
            Thread({ throw boom }, "worker-1").apply { start(); join() }
            assertSame(boom, handedOn.single())
            val kept = app.getSharedPreferences(MeduzaCrashHandler.PREFS, Context.MODE_PRIVATE).getString(MeduzaCrashHandler.KEY_LAST_CRASH, null)!!
            // The stored text must begin with the thread name, a colon and the exception's
            // toString(). Passing kept as the message shows the actual value when the check fails.
            assertTrue(kept, kept.startsWith("worker-1: java.lang.IllegalStateException: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
    }
}
