package uz.meduza.anime.data.models

// Bodies of the backend's REST API. Every field has a default, so Gson builds them through the
// no-argument constructor and a key the server leaves out keeps its default.

/** Every answer: `success` and `data`; a failed call also carries `message` (and `errors`). */
data class ApiResponse<T>(
    val success: Boolean = false,
    val data: T? = null,
    val message: String? = null,
)

data class AuthData(val tokens: TokenPair = TokenPair(), val user: UserDto = UserDto())

data class TokenPair(val accessToken: String = "", val refreshToken: String? = null)

data class UserDto(
    val id: String = "",
    val username: String = "",
    val email: String? = null,
    val isPremium: Boolean = false,
    val role: String? = null,
    val avatar: String? = null,
)

data class NexaAuthRequest(
    val nexaId: String?,
    val email: String?,
    val displayName: String?,
    val avatar: String?,
    val accessToken: String,
    val idToken: String?,
    val deviceName: String,
)

data class LoginRequest(val login: String, val password: String, val deviceName: String)

data class RegisterRequest(
    val email: String,
    val username: String,
    val password: String,
    val deviceName: String? = null,
)

data class RefreshTokenRequest(val refreshToken: String)

data class GenreDto(val name: String = "", val slug: String = "")

data class AnimeDto(
    val id: String = "",
    val title: String = "",
    val originalTitle: String? = null,
    val englishTitle: String? = null,
    val slug: String = "",
    val synopsis: String? = null,
    val posterUrl: String? = null,
    val bannerUrl: String? = null,
    val type: String = "",
    val status: String? = null,
    val year: Int? = null,
    val rating: Double = 0.0,
    val ratingCount: Int = 0,
    val genres: List<GenreDto> = emptyList(),
    val seasons: List<SeasonDto> = emptyList(),
    val totalReleasedEpisodes: Int = 0,
)

data class SeasonDto(
    val id: String = "",
    val seasonNumber: Int = 1,
    val title: String? = null,
    val episodes: List<EpisodeDto> = emptyList(),
)

/** In a season's list `season` and `anime` are left out; a history item or a single episode carries them. */
data class EpisodeDto(
    val id: String = "",
    val episodeNumber: Int = 0,
    val title: String = "",
    val duration: Int? = null,
    val thumbnailUrl: String? = null,
    val videoUrl: String? = null,
    val isPremium: Boolean = false,
    val season: SeasonDto? = null,
    val anime: AnimeDto = AnimeDto(),
)

data class CommentDto(
    val id: String = "",
    val text: String = "",
    val username: String = "",
    val avatar: String? = null,
    val likesCount: Int = 0,
    val isLiked: Boolean = false,
    val isSpoiler: Boolean = false,
    val createdAt: String? = null,
)

data class BookmarkItemDto(val anime: AnimeDto = AnimeDto(), val createdAt: Long = 0)

/** [stoppedAt] and [duration] in seconds. */
data class WatchHistoryItemDto(
    val episode: EpisodeDto = EpisodeDto(),
    val stoppedAt: Int = 0,
    val duration: Int = 0,
    val progressPercent: Int = 0,
    val updatedAt: Long = 0,
)
