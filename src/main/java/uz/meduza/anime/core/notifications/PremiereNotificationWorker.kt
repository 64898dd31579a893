/*
 * Runs as a background WorkManager job that loads the weekly schedule and posts a premiere
 * notification when the first upcoming title starts within the next hour. A failed schedule result
 * or an empty list still returns success with no notification. Only a thrown exception makes
 * WorkManager retry.
 */
package uz.meduza.anime.core.notifications

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import uz.meduza.anime.data.repository.ScheduleRepository

class PremiereNotificationWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            val repository = ScheduleRepository(context)
            val scheduleResult = repository.getWeeklySchedule()
            
            if (scheduleResult.isSuccess) {
                val schedule = scheduleResult.getOrNull()
                val upcomingData = schedule?.upcomingPremieres
                val firstAnime = upcomingData?.animes?.firstOrNull()
                // Only the first entry is checked. It notifies when secondsRemaining is 1 to 3600
                // inclusive, so 3600 notifies but 0 or 3601 does not.
                firstAnime?.let { anime ->
                    if (anime.secondsRemaining in 1..3600) {
                        NotificationHelper.showPremiereNotification(
                            context = context,
                            title = "🔥 Bugun Premyera: ${anime.title}",
                            message = "${anime.title} tez orada chiqadi! O'tkazib yubormang."
                        )
                    }
                }
            }
            Result.success()
        } catch (e: Exception) {
            Result.retry()
        }
    }
}
