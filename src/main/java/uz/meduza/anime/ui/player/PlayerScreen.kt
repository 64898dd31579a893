/*
 * Plays one episode with ExoPlayer and lists its comments under the video. PlayerViewModel loads
 * the episode, its comments and the saved resume point. Once a video URL arrives, the player gets
 * the media item at that point and starts. The isPlaying, isBuffering and duration holders go to
 * VideoPlayerListener, and a half-second loop copies the position while playback runs. The video
 * area is built by handing every value and handler to PlayerScreenLayoutContent, which runs
 * playerScreenLayout, which passes the controls on to PlayerScreenBodyContent and
 * playerScreenBody.
 */
package uz.meduza.anime.ui.player

import android.app.Activity
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import kotlinx.coroutines.delay
import uz.meduza.anime.core.ui.theme.BackgroundDark
import uz.meduza.anime.core.ui.theme.PrimaryCyan
import uz.meduza.anime.core.ui.theme.TextGray
import uz.meduza.anime.core.ui.theme.TextLight
import uz.meduza.anime.core.ui.theme.TextMuted
import uz.meduza.anime.core.ui.theme.TextWhite
import uz.meduza.anime.data.models.CommentDto

/** One episode: its video with the controls over it, then the episode line and the comments. */
@Composable
fun PlayerScreen(episodeId: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Null when the context is not an Activity; the setup effect then gets a null activity and
    // window and skips the window changes.
    val activity = context as? Activity
    val view = LocalView.current
    // Keying by episode gives each episode its own PlayerViewModel under the same owner, so state
    // from one episode is not reused for another.
    val viewModel: PlayerViewModel = viewModel(key = "player/$episodeId")
    val uiState = viewModel.uiState.collectAsState()
    // Reading the State's value during composition subscribes this screen, so it recomposes
    // whenever the view model publishes a new PlayerUiState.
    val detail = readUiState(uiState).episodeDetail
    // A new player is built whenever episodeId changes; within one episode, recompositions reuse
    // the same instance.
    val exoPlayer = remember(episodeId) { ExoPlayer.Builder(context).build() }
    // These three are passed as holders rather than values, so VideoPlayerListener receives the
    // same objects this screen reads.
    val isPlaying = remember { mutableStateOf(false) }
    val isBuffering = remember { mutableStateOf(false) }
    val durationMs = remember { mutableLongStateOf(0L) }
    var positionMs by remember { mutableLongStateOf(0L) }
    var showControls by remember { mutableStateOf(true) }

    // Runs on first composition and again for each new episodeId; onRetry calls the same load.
    LaunchedEffect(episodeId) { viewModel.loadEpisode(episodeId) }
    // Keyed on the URL, so the media is set once the detail carries a URL, and again only if the
    // URL changes; a null URL does nothing.
    LaunchedEffect(detail?.videoUrl) {
        detail?.videoUrl?.let {
            // The start position is in milliseconds: a saved resume point of 125 seconds starts
            // playback at 125_000 ms. resumeAtSeconds arrives in the same state update as the
            // detail, so it is already set here.
            exoPlayer.setMediaItem(MediaItem.fromUri(it), readUiState(uiState).resumeAtSeconds * 1000L)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }
    // Setup runs on entry and again when episodeId changes. Each run starts progress tracking and
    // returns the VideoPlayerDisposeEffect built from the same captures.
    DisposableEffect(episodeId, VideoPlayerSetupEffect(activity, activity?.window, viewModel, exoPlayer, episodeId, view))
    // Keyed on the player instance, so a player rebuilt for a new episode gets its own listener.
    // The returned PlayerListenerDisposeEffect receives that same player and listener.
    DisposableEffect(exoPlayer) {
        val listener = VideoPlayerListener(isPlaying, exoPlayer, isBuffering, durationMs)
        exoPlayer.addListener(listener)
        PlayerListenerDisposeEffect(exoPlayer, listener)
    }
    // The shown position follows the player while it plays, and once more when it stops.
    LaunchedEffect(isPlaying.value) {
        while (true) {
            positionMs = exoPlayer.currentPosition
            if (!isPlaying.value) break
            // The effect restarts whenever isPlaying changes, which cancels this delay. The shown
            // time therefore updates about twice a second while playing.
            delay(500)
        }
    }

    // A shared no-op for the actions this screen does not support: next, previous, settings,
    // fullscreen, like, share, download, comments and episode selection.
    val none = {}
    // The video box is fixed at 16:9 across the width; the comment list takes the remaining height
    // through weight(1f).
    Column(Modifier.fillMaxSize().background(BackgroundDark)) {
        (PlayerScreenLayoutContent(
            Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black).clickable { showControls = !showControls },
            showControls, false, isPlaying.value, episodeId, exoPlayer, isBuffering.value, readUiState(uiState).isLoading,
            false, false, false, positionMs, durationMs.longValue, exoPlayer.bufferedPosition, 1f, false,
            detail?.anime?.title, detail?.title, readUiState(uiState).errorMessage != null,
            detail != null && detail.videoUrl == null,
            onBack = onBack,
            onPlayPause = { if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play() },
            onSeekBack = { exoPlayer.seekTo((exoPlayer.currentPosition - 10_000).coerceAtLeast(0)); positionMs = exoPlayer.currentPosition },
            onSeekForward = { exoPlayer.seekTo(exoPlayer.currentPosition + 10_000); positionMs = exoPlayer.currentPosition },
            onNext = none, onPrevious = none, onSettings = none, onFullscreen = none,
            onSeekTo = { exoPlayer.seekTo(it); positionMs = it },
            onRetry = { viewModel.loadEpisode(episodeId) },
            onLike = none, onShare = none, onDownload = none, onComments = none, onEpisodeSelected = none,
            changed = 0, changed1 = 0, changed2 = 0, changed3 = 0,
        ) as @Composable () -> Unit)()
        // Items below index into this same snapshot, so size and index always refer to one list.
        val comments = readUiState(uiState).comments
        LazyColumn(Modifier.fillMaxWidth().weight(1f), contentPadding = PaddingValues(16.dp)) {
            item { CommentsHeaderItem(uiState) }
            // Keying rows by comment id keeps each row's remembered spoiler state with its
            // comment. This matters when a like replaces a comment object in the list.
            items(
                comments.size,
                key = ItemKeyLambda({ (it as CommentDto).id }, comments),
                contentType = ItemContentTypeLambda(DefaultItemKey, comments),
            ) { CommentRow(comments[it], viewModel) }
        }
    }
}

@Composable
private fun CommentRow(comment: CommentDto, viewModel: PlayerViewModel) {
    // Keyed on the id rather than the whole comment, so a spoiler the user revealed stays revealed
    // after a like replaces the comment with the backend's copy.
    val isSpoilerHidden = remember(comment.id) { mutableStateOf(comment.isSpoiler) }
    Column(Modifier.fillMaxWidth().padding(bottom = 14.dp)) {
        Text(comment.username, color = TextWhite, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        if (isSpoilerHidden.value) {
            Text("Spoiler! Ko'rish uchun bosing", color = TextMuted, fontSize = 13.sp, fontStyle = FontStyle.Italic,
                modifier = Modifier.clickable(onClick = SpoilerToggleAction(isSpoilerHidden)))
        } else {
            Text(comment.text, color = TextLight, fontSize = 13.sp)
        }
        // The whole row is the like target, not just the icon.
        Row(Modifier.padding(top = 6.dp).clickable(onClick = CommentLikeAction(viewModel, comment)),
            verticalAlignment = Alignment.CenterVertically) {
            // Icon, description and tint all follow isLiked as the backend last reported it;
            // nothing changes locally until toggleCommentLike's answer arrives.
            Icon(if (comment.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                contentDescription = if (comment.isLiked) "Yoqtirishni qaytarish" else "Yoqtirish",
                tint = if (comment.isLiked) PrimaryCyan else TextGray, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(4.dp))
            Text("${comment.likesCount}", color = TextGray, fontSize = 12.sp)
        }
    }
}

/**
 * Called inside composition, this read registers a dependency on uiState. Called inside effects or
 * callbacks, it reads the value current at that moment.
 */
internal fun readUiState(uiState: State<PlayerUiState>): PlayerUiState = uiState.value

/**
 * These setters let non-composable classes write the screen's state holders without reaching into
 * Compose APIs themselves.
 */
internal fun setSpoilerHidden(isSpoilerHidden: MutableState<Boolean>, hidden: Boolean) {
    isSpoilerHidden.value = hidden
}

internal fun setIsPlaying(isPlaying: MutableState<Boolean>, playing: Boolean) {
    isPlaying.value = playing
}

internal fun setIsBuffering(isBuffering: MutableState<Boolean>, buffering: Boolean) {
    isBuffering.value = buffering
}

/**
 * MutableLongState keeps the duration as a primitive long, so writing it does not box the value.
 */
internal fun setDurationMs(durationMs: MutableLongState, value: Long) {
    durationMs.longValue = value
}

/**
 * Sets the window up for playback (kept on, system bars hidden) and starts the progress tracking;
 * the VideoPlayerDisposeEffect it returns undoes both, saves the progress and releases the player.
 */
internal fun playerScreenDisposableEffect(activity: Activity?, window: Window?, viewModel: PlayerViewModel,
    exoPlayer: ExoPlayer, episodeId: String, view: View, scope: DisposableEffectScope): DisposableEffectResult {
    // With no window (no Activity context), only progress tracking starts.
    if (window != null) {
        // Keeps the display from sleeping while this screen is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Lets content draw behind the system bars so the hidden-bar layout has no inset gaps.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        WindowInsetsControllerCompat(window, view).run {
            // Swiping from an edge brings the bars back temporarily instead of exiting the
            // immersive state.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }
    // startProgressTracking cancels any earlier tracking job, so a rerun of this effect for a new
    // episode leaves only one saving loop.
    viewModel.startProgressTracking(episodeId, exoPlayer)
    return VideoPlayerDisposeEffect(activity, window, viewModel, exoPlayer, episodeId, view)
}

/** Runs [content] with the composer a restart class (PlayerScreenLayoutContent, PlayerScreenBodyContent) hands over. */
@Suppress("UNCHECKED_CAST")
private fun composeWith(composer: Composer, force: Int, content: @Composable () -> Unit) =
    (content as (Composer, Int) -> Unit)(composer, force)

/** The video area: the picture, the loading / error / no-video state and the controls over it. */
internal fun playerScreenLayout(modifier: Modifier, showControls: Boolean, isFullscreen: Boolean, isPlaying: Boolean,
    episodeId: String, player: ExoPlayer, isBuffering: Boolean, isLoading: Boolean, isLiked: Boolean, isFavorite: Boolean,
    isMuted: Boolean, positionMs: Long, durationMs: Long, bufferedMs: Long, speed: Float, isRefreshing: Boolean,
    title: String?, subtitle: String?, hasError: Boolean, isEmpty: Boolean, onBack: () -> Unit, onPlayPause: () -> Unit,
    onSeekBack: () -> Unit, onSeekForward: () -> Unit, onNext: () -> Unit, onPrevious: () -> Unit, onSettings: () -> Unit,
    onFullscreen: () -> Unit, onSeekTo: (Long) -> Unit, onRetry: () -> Unit, onLike: () -> Unit, onShare: () -> Unit,
    onDownload: () -> Unit, onComments: () -> Unit, onEpisodeSelected: () -> Unit, changed: Int, changed1: Int,
    changed2: Int, changed3: Int, composer: Composer, force: Int) = composeWith(composer, force) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // The factory runs when the view is first created and binds that SurfaceView to the player
        // captured at that time.
        AndroidView(factory = { SurfaceView(it).also(player::setVideoSurfaceView) }, modifier = Modifier.fillMaxSize())
        // The first true branch wins, checked in order: with hasError and isBuffering both true,
        // only the error and its retry button show.
        when {
            hasError -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Video yuklanmadi", color = TextWhite, fontSize = 14.sp)
                TextButton(onClick = onRetry) { Text("Qayta urinish", color = PrimaryCyan) }
            }
            isEmpty -> Text("Video mavjud emas", color = TextGray, fontSize = 14.sp)
            // The spinner covers both the detail request and the player's own buffering.
            isLoading || isBuffering -> CircularProgressIndicator(color = PrimaryCyan)
        }
        (PlayerScreenBodyContent(showControls, isPlaying, positionMs, durationMs, isBuffering, bufferedMs, speed, isMuted,
            title, subtitle, onBack, onPlayPause, onSeekBack, onSeekForward, onSeekTo, onNext, onPrevious, onSettings,
            onFullscreen, onRetry, changed, changed1) as @Composable () -> Unit)()
    }
}

/** The controls: back with the titles, seek back / play-pause / seek forward, the time and the seek bar. */
internal fun playerScreenBody(showControls: Boolean, isPlaying: Boolean, positionMs: Long, durationMs: Long,
    isBuffering: Boolean, bufferedMs: Long, speed: Float, isMuted: Boolean, title: String?, subtitle: String?,
    onBack: () -> Unit, onPlayPause: () -> Unit, onSeekBack: () -> Unit, onSeekForward: () -> Unit,
    onSeekTo: (Long) -> Unit, onNext: () -> Unit, onPrevious: () -> Unit, onSettings: () -> Unit,
    onFullscreen: () -> Unit, onRetry: () -> Unit, changed: Int, changed1: Int, composer: Composer, force: Int) =
    composeWith(composer, force) {
        // The tap handler on the video box flips showControls. The 40% black scrim darkens the
        // picture so the white controls stay readable.
        if (showControls) Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f))) {
            Row(Modifier.align(Alignment.TopStart).padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Orqaga", tint = TextWhite) }
                Column {
                    // A missing title or subtitle is simply omitted, so before the detail loads
                    // only the back button shows.
                    title?.let { Text(it, color = TextWhite, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1) }
                    subtitle?.let { Text(it, color = TextGray, fontSize = 12.sp, maxLines = 1) }
                }
            }
            Row(Modifier.align(Alignment.Center), horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onSeekBack) { Icon(Icons.Filled.Replay10, "10 soniya orqaga", tint = TextWhite) }
                IconButton(onClick = onPlayPause) {
                    Icon(if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (isPlaying) "Pauza" else "Ijro etish",
                        tint = TextWhite, modifier = Modifier.size(40.dp))
                }
                IconButton(onClick = onSeekForward) { Icon(Icons.Filled.Forward10, "10 soniya oldinga", tint = TextWhite) }
            }
            Column(Modifier.align(Alignment.BottomStart).fillMaxWidth().padding(horizontal = 12.dp)) {
                Text("${formatTime(positionMs)} / ${formatTime(durationMs)}", color = TextWhite, fontSize = 12.sp)
                // The slider works in fractions. At 30_000 of 120_000 ms it sits at 0.25; dragging
                // to 0.5 calls onSeekTo(60_000). It stays disabled while the duration is not
                // positive, which also avoids dividing by zero.
                Slider(
                    value = if (durationMs > 0) positionMs.toFloat() / durationMs else 0f,
                    onValueChange = { onSeekTo((it * durationMs).toLong()) },
                    enabled = durationMs > 0,
                    colors = SliderDefaults.colors(thumbColor = PrimaryCyan, activeTrackColor = PrimaryCyan),
                )
            }
        }
    }

/** "m:ss", or "h:mm:ss" from an hour on. */
private fun formatTime(ms: Long): String {
    // Negative input counts as zero, and milliseconds are floored to whole seconds.
    val s = ms.coerceAtLeast(0) / 1000
    // 125_000 ms gives 125 s and "2:05"; 3_725_000 ms gives 3725 s, at least 3600, and "1:02:05".
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%d:%02d".format(s / 60, s % 60)
}
