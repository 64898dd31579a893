/*
 * Fetches the weekly schedule on the IO dispatcher and wraps it in a Result instead of throwing.
 */
package uz.meduza.anime.data.repository

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import uz.meduza.anime.core.network.ApiClient
import uz.meduza.anime.data.models.ScheduleDto

/** The weekly schedule from the backend. */
class ScheduleRepository(context: Context) {

    private val api = ApiClient.getService(context)

    suspend fun getWeeklySchedule(): Result<ScheduleDto> = withContext(Dispatchers.IO) {
        try {
            val resp = api.getWeeklySchedule()
            // Success needs a 2xx status and a parsed body with success true and non-null data.
            // Anything else becomes a failure whose message carries the HTTP code.
            val data = resp.body()?.takeIf { resp.isSuccessful && it.success }?.data
            if (data != null) Result.success(data) else Result.failure(Exception("Server xatosi (${resp.code()})"))
        } catch (e: Exception) {
            // Cancellation is rethrown so the caller's coroutine still stops instead of receiving
            // a failure.
            if (e is CancellationException) throw e
            Result.failure(e)
        }
    }
}
