/*
 * Keeps one Retrofit ApiService and rebuilds it only when baseUrl or the application context
 * changes. Its OkHttp interceptor reads the access token from SessionManager on every request, so
 * a sign-in or sign-out takes effect without a rebuild.
 */
package uz.meduza.anime.core.network

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import uz.meduza.anime.core.session.SessionManager

/** Builds the backend's Retrofit service; every call carries the session's access token when there is one. */
object ApiClient {
    /** The backend's address (ending in "/"). */
    @Volatile
    var baseUrl: String = "https://api.example/"

    private var service: ApiService? = null
    private var builtFor: Pair<String, Context>? = null

    /**
     * Synchronized so two threads cannot both build a service and overwrite the cache.
     */
    @Synchronized
    fun getService(context: Context): ApiService {
        val app = context.applicationContext
        val key = baseUrl to app
        // The cached service is reused only if it was built for this exact URL and context;
        // changing baseUrl makes the next call build a new one.
        service?.let { if (builtFor == key) return it }
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SessionManager.getInstance(app).getAccessTokenSync()
                val request = chain.request()
                chain.proceed(
                    if (token.isNullOrBlank()) request
                    else request.newBuilder().header("Authorization", "Bearer $token").build()
                )
            }
            .build()
        // The URL comes from the captured key rather than a fresh read of baseUrl, so the service
        // always matches what builtFor records.
        return Retrofit.Builder()
            .baseUrl(key.first)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
            .also { service = it; builtFor = key }
    }
}
