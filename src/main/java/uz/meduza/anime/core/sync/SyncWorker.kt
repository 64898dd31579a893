/*
 * Replaces the locally stored favourites and watch history with the backend's copies for the
 * signed-in user. schedulePeriodic runs it every six hours and scheduleOnce starts an immediate
 * run. Both requests carry the same tag, so cancelAll stops them together.
 */
package uz.meduza.anime.core.sync

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.io.IOException
import java.util.concurrent.TimeUnit
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.core.session.SessionManager
import uz.meduza.anime.data.local.LocalStore
import uz.meduza.anime.data.local.entities.toEntity

/** Brings the stored favourites and watch history of the signed-in user into step with the backend. */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    /**
     * Outcomes: no session succeeds without doing anything; an unsuccessful answer or missing data
     * fails without retry; an IOException asks WorkManager to retry; otherwise both lists are
     * stored.
     */
    override suspend fun doWork(): Result {
        // No session: nothing to sync.
        if (!SessionManager.getInstance(applicationContext).isLoggedIn()) return Result.success()
        val api = ApiClient.getService(applicationContext)
        val store = LocalStore.getInstance(applicationContext)
        return try {
            // Both lists are fetched before either is written, so a failure fetching history
            // leaves local favourites unchanged as well.
            val favourites = api.getFavorites().body()?.takeIf { it.success }?.data ?: return Result.failure()
            val history = api.getWatchHistory().body()?.takeIf { it.success }?.data ?: return Result.failure()
            store.replaceBookmarks(favourites.map { it.toEntity() })
            store.replaceHistory(history.map { it.toEntity() })
            Result.success()
        } catch (e: IOException) {
            Result.retry()
        }
    }

    companion object {
        private const val TAG = "sync"
        private const val PERIODIC = "sync_periodic"
        private const val ONCE = "sync_once"

        fun schedulePeriodic(context: Context) {
            // KEEP keeps an existing periodic schedule, so repeated calls do not restart the
            // six-hour interval.
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                PERIODIC, ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequestBuilder<SyncWorker>(6, TimeUnit.HOURS).addTag(TAG).build(),
            )
        }

        fun scheduleOnce(context: Context) {
            // REPLACE cancels a pending or running one-off sync and enqueues a fresh one.
            WorkManager.getInstance(context).enqueueUniqueWork(
                ONCE, ExistingWorkPolicy.REPLACE, OneTimeWorkRequestBuilder<SyncWorker>().addTag(TAG).build(),
            )
        }

        fun cancelAll(context: Context) {
            // Cancels the periodic and one-off syncs together through their shared tag.
            WorkManager.getInstance(context).cancelAllWorkByTag(TAG)
        }
    }
}
