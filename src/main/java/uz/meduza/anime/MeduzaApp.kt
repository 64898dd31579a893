package uz.meduza.anime

import android.app.Application
import android.content.Context
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import androidx.work.Configuration
import timber.log.Timber
import uz.meduza.anime.core.auth.storage.AndroidAuthContext
import uz.meduza.anime.core.crash.MeduzaCrashHandler
import uz.meduza.anime.core.notifications.NotificationHelper
import uz.meduza.anime.core.sync.SyncWorker
import uz.meduza.anime.data.local.CacheManager

/**
 * Custom Application — configures Coil3 ImageLoader + global CrashHandler + CacheManager + Notifications + SyncWorker.
 * Uses OkHttp for image fetching.
 * Init steps after the crash handler are isolated in runCatching.
 */
class MeduzaApp : Application(), SingletonImageLoader.Factory, Configuration.Provider {
    // No manifest merging here, so WorkManager starts on demand with this configuration.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        // Sign-in storage and the browser launch read the app context from here.
        AndroidAuthContext.context = this

        // 1. Crash handler — installed first
        MeduzaCrashHandler.install(this)

        // The DebugTree is planted in every build type, so Timber logs always reach Logcat.
        Timber.plant(Timber.DebugTree())

        // 2. Isolated init blocks — each wrapped defensively
        runCatching { CacheManager.init(this) }

        // Both calls share one runCatching, so if channel creation throws, the premiere worker is
        // never scheduled. The error is dropped silently.
        runCatching {
            NotificationHelper.createNotificationChannels(this)
            NotificationHelper.schedulePremiereWorker(this)
        }

        // 3. Background sync worker
        runCatching {
            // If periodic scheduling throws, the initial one-off sync below is skipped too.
            SyncWorker.schedulePeriodic(this)
            SyncWorker.scheduleOnce(this) // Initial sync
        }
    }

    override fun newImageLoader(context: Context): ImageLoader {
        // Connect and read limits are 25 s each, so a stalled image can take about 50 s to fail,
        // longer with a retry.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(25, TimeUnit.SECONDS)
            .readTimeout(25, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        return ImageLoader.Builder(context)
            .components {
                // Registered for coil3.Uri, so image URIs are fetched with the client above.
                add(
                    OkHttpNetworkFetcherFactory(okHttpClient),
                    Uri::class
                )
            }
            .build()
    }
}
