/*
 * Sets up the premiere notification channel, schedules PremiereNotificationWorker to run hourly,
 * and posts the notification it produces. On Android 8 and later a notification is shown only on
 * an existing channel, so createNotificationChannels must run before showPremiereNotification.
 */
package uz.meduza.anime.core.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/** The premiere channel, the hourly premiere check and the notification it posts. */
object NotificationHelper {
    const val CHANNEL_PREMIERES = "premieres"
    private const val PREMIERE_WORK = "premiere_check"
    private const val PREMIERE_NOTIFICATION_ID = 1001

    fun createNotificationChannels(context: Context) {
        // Channels exist only from API 26; earlier versions have nothing to create.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
                NotificationChannel(CHANNEL_PREMIERES, "Premyeralar", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    /**
     * KEEP leaves an already enqueued check untouched, so calling this at every start does not
     * reset its hourly timer.
     */
    fun schedulePremiereWorker(context: Context) {
        // The worker only notifies for a premiere within the hour, so it runs hourly.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PREMIERE_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<PremiereNotificationWorker>(1, TimeUnit.HOURS).build()
        )
    }

    fun showPremiereNotification(context: Context, title: String, message: String) {
        // setAutoCancel removes the notification when the user taps it.
        val notification = NotificationCompat.Builder(context, CHANNEL_PREMIERES)
            .setSmallIcon(android.R.drawable.ic_popup_reminder)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
            .build()
        // The fixed id makes each new premiere notification replace the previous one rather than
        // stack.
        context.getSystemService(NotificationManager::class.java)!!.notify(PREMIERE_NOTIFICATION_ID, notification)
    }
}
