package uz.meduza.anime.core.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import uz.meduza.anime.data.models.AnimeDto
import uz.meduza.anime.data.models.ApiResponse
import uz.meduza.anime.data.models.AuthData
import uz.meduza.anime.data.models.BookmarkItemDto
import uz.meduza.anime.data.models.CommentDto
import uz.meduza.anime.data.models.EpisodeDto
import uz.meduza.anime.data.models.GenreDto
import uz.meduza.anime.data.models.LoginRequest
import uz.meduza.anime.data.models.NexaAuthRequest
import uz.meduza.anime.data.models.RefreshTokenRequest
import uz.meduza.anime.data.models.RegisterRequest
import uz.meduza.anime.data.models.ScheduleDto
import uz.meduza.anime.data.models.WatchHistoryItemDto
import uz.meduza.anime.ui.profile.PaymentOrderDto

/** The backend's REST calls. Those under `api/user` need the signed-in user (ApiClient sends the token). */
interface ApiService {
    @POST("api/auth/nexa")
    suspend fun loginWithNexa(@Body body: NexaAuthRequest): Response<ApiResponse<AuthData>>

    @POST("api/auth/login")
    suspend fun login(@Body body: LoginRequest): Response<ApiResponse<AuthData>>

    @POST("api/auth/register")
    suspend fun register(@Body body: RegisterRequest): Response<ApiResponse<AuthData>>

    @POST("api/auth/logout")
    suspend fun logout(@Body body: RefreshTokenRequest): Response<ApiResponse<Unit>>

    /** [type] such as "TV" or "MOVIE" (null: all), [genres] comma-joined slugs, [sort] "latest", "popular", "rating" or "title". */
    @GET("api/anime")
    suspend fun getAnimes(
        @Query("type") type: String? = null,
        @Query("genres") genres: String? = null,
        @Query("sort") sort: String? = null,
    ): Response<ApiResponse<List<AnimeDto>>>

    @GET("api/anime/trending")
    suspend fun getTrending(): Response<ApiResponse<List<AnimeDto>>>

    /** One anime with its seasons and their episodes. */
    @GET("api/anime/{slug}")
    suspend fun getAnime(@Path("slug") slug: String): Response<ApiResponse<AnimeDto>>

    @GET("api/genres")
    suspend fun getGenres(): Response<ApiResponse<List<GenreDto>>>

    @GET("api/user/favorites")
    suspend fun getFavorites(): Response<ApiResponse<List<BookmarkItemDto>>>

    @GET("api/user/history")
    suspend fun getWatchHistory(): Response<ApiResponse<List<WatchHistoryItemDto>>>

    // Home: the week's schedule with the upcoming premieres.
    @GET("api/schedule/weekly")
    suspend fun getWeeklySchedule(): Response<ApiResponse<ScheduleDto>>

    // ——— Anime detail ———

    /** The signed-in user's score (1..10) of the anime, null when not rated. */
    @GET("api/anime/{slug}/rating")
    suspend fun getMyRating(@Path("slug") slug: String): Response<ApiResponse<Int>>

    /** [body] {"score": 1..10}; answers the anime with its rating and count recomputed. */
    @POST("api/anime/{slug}/rating")
    suspend fun rateAnime(@Path("slug") slug: String, @Body body: Map<String, Int>): Response<ApiResponse<AnimeDto>>

    @POST("api/user/favorites/{slug}")
    suspend fun addFavorite(@Path("slug") slug: String): Response<ApiResponse<BookmarkItemDto>>

    @DELETE("api/user/favorites/{slug}")
    suspend fun removeFavorite(@Path("slug") slug: String): Response<ApiResponse<Unit>>

    /** Marks the episode watched, or unmarks it; answers whether it is watched now. */
    @POST("api/user/episodes/{id}/completed")
    suspend fun toggleEpisodeCompleted(@Path("id") episodeId: String): Response<ApiResponse<Boolean>>

    /** Fills the anime's empty episode list from the video source (Kodik); answers the anime as getAnime does. */
    @POST("api/anime/{slug}/sync-episodes")
    suspend fun syncEpisodes(@Path("slug") slug: String): Response<ApiResponse<AnimeDto>>

    // Profile: premium orders; an order's payment page is the billing service's.
    @POST("api/payment/orders")
    suspend fun createPremiumOrder(): Response<ApiResponse<PaymentOrderDto>>

    @GET("api/payment/orders/{id}")
    suspend fun getPaymentOrder(@Path("id") orderId: String): Response<ApiResponse<PaymentOrderDto>>

    // Player: one episode with its stream (`videoUrl`), its comments, likes, watch progress.
    @GET("api/episodes/{id}")
    suspend fun getEpisode(@Path("id") id: String): Response<ApiResponse<EpisodeDto>>

    @GET("api/episodes/{id}/comments")
    suspend fun getEpisodeComments(@Path("id") id: String): Response<ApiResponse<List<CommentDto>>>

    /** Likes the comment, or takes the user's like back; answers the comment as it now stands. */
    @POST("api/comments/{id}/like")
    suspend fun toggleCommentLike(@Path("id") id: String): Response<ApiResponse<CommentDto>>

    /** Where the user stopped in `episode.id` (`stoppedAt`, `duration` in seconds). */
    @POST("api/user/history")
    suspend fun saveWatchProgress(@Body body: WatchHistoryItemDto): Response<ApiResponse<Unit>>
}
