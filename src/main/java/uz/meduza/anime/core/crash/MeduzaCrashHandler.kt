package uz.meduza.anime.core.crash

import android.app.Application
import android.content.Context
import android.util.Log

/**
 * Global uncaught-exception handler: keeps the last crash (thread and stack trace) in the app's
 * preferences, so it can be read after the restart, then hands the exception on to the handler
 * that was installed before it.
 */
object MeduzaCrashHandler {
    const val PREFS = "meduza_crash"
    const val KEY_LAST_CRASH = "last_crash"

    fun install(application: Application) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            runCatching {
                application.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LAST_CRASH, "${thread.name}: ${Log.getStackTraceString(throwable)}")
                    .commit()
            }
            previous?.uncaughtException(thread, throwable)
        }
    }
}
