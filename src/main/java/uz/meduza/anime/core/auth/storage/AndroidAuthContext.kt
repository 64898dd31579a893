package uz.meduza.anime.core.auth.storage

import android.content.Context

/** The application context for the sign-in's storage and browser; the app sets it when it starts. */
object AndroidAuthContext {
    lateinit var context: Context
}
