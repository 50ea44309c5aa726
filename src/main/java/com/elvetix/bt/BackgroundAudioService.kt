package com.elvetix.bt

import app.core.AndroidUtils
import app.core.BackgroundAudioTask
import app.core.DanmakuTools
import app.core.DrawableUtil
import app.core.EpisodeInfo
import app.core.HttpSources
import app.core.InstanceFactory
import app.core.IntKey
import app.core.LocalProxy
import app.core.MediaHelper
import app.core.MultiActionRunnable
import app.core.PlayerSession
import app.core.PlaybackReporter
import app.core.PlaybackSnapshot
import app.core.PlayerFactory
import app.core.PlayerListener
import app.core.SafeLazy
import app.core.SessionCallback
import app.core.SessionHelper

import android.app.Activity
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadata
import android.media.session.MediaSession
import android.media.session.PlaybackState
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.SystemClock

import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.RenderersFactory
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource

import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.Executors

import org.json.JSONObject

class BackgroundAudioService : Service() {
    @JvmField var player: ExoPlayer? = null

    var reusedPlayer: ExoPlayer? = null

    @JvmField var playerListener: PlayerListener? = null

    @JvmField var cover: Bitmap? = null
    var mediaSession: MediaSession? = null
    @JvmField var request: PlayerSession? = null
    @JvmField var stopped = false
    @JvmField var released = false
    @JvmField var refreshing = false
    var refreshCount = 0
    var lastRefreshTime = 0L
    @JvmField var skipping = false
    @JvmField var skipIndex = -1
    var wasPlaying = false
    @JvmField var liked = false
    var suppressed = false
    @JvmField val executor = Executors.newSingleThreadExecutor()
    val sessionHolder = SafeLazy(InstanceFactory(this, 10))

    override fun onCreate() {
        super.onCreate()
        instance = this
        if (Build.VERSION.SDK_INT >= 21) {
            mediaSession = MediaSession(this, "BackgroundAudio").apply {
                setFlags(3)
                setCallback(SessionCallback(this@BackgroundAudioService))
                if (Build.VERSION.SDK_INT >= 33) setExtras(Bundle().apply {
                    putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS", true)
                    putBoolean("android.media.playback.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT", true)
                })
                setActive(true)
            }
        }
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                NotificationChannel("background_audio", getString(R.string.player_control_audio_only), 2)
            )
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return when (intent?.action) {
            ACTION_PREVIOUS -> { skipEpisode(-1); START_NOT_STICKY }
            ACTION_PAUSE -> { player?.pause(); START_NOT_STICKY }
            ACTION_LIKE -> { toggleLike(); START_NOT_STICKY }
            ACTION_NEXT -> { skipEpisode(1); START_NOT_STICKY }
            ACTION_PLAY -> { player?.play(); START_NOT_STICKY }
            ACTION_STOP -> { stopEverything(); START_NOT_STICKY }
            ACTION_REFRESH_LIVE -> {
                if (request?.live == true) { refreshCount = 0; refreshLiveStream() }
                START_NOT_STICKY
            }
            else -> {
                val pending = pendingRequest
                if (pending == null) { stopSelf(); START_NOT_STICKY }
                else { pendingRequest = null; startPlayback(pending); START_NOT_STICKY }
            }
        }
    }

    override fun onDestroy() {
        val shouldWriteSnapshot = !stopped
        val snapshot = captureSnapshot()
        if (shouldWriteSnapshot) lastSnapshot = snapshot
        if (shouldWriteSnapshot) updateSessionState()
        getSessionController().reset()
        executor.shutdown()
        player?.release()
        player = null
        if (released) {
            LocalProxy.running = false
            try { LocalProxy.serverSocket?.close() } catch (e: Exception) { }
            LocalProxy.serverSocket = null
            LocalProxy.port = 3322
            LocalProxy.handle = null
        }
        mediaSession?.release()
        mediaSession = null
        if (instance === this) instance = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    fun getSessionController(): PlaybackReporter = sessionHolder.getValue() as PlaybackReporter

    fun captureSnapshot(): PlaybackSnapshot {
        val pending = request?.episodes?.getOrNull(skipIndex) as EpisodeInfo?
        if (skipping && pending != null) {
            return PlaybackSnapshot(0L, wasPlaying, pending.bvid, pending.cid, pending.epId, false)
        }
        return PlaybackSnapshot(
            player?.getCurrentPosition() ?: request?.positionMs ?: 0L,
            player?.getPlayWhenReady() == true,
            request?.bvid.orEmpty(),
            request?.cid ?: 0L,
            request?.epId ?: 0L,
            false
        )
    }

    fun updateSessionState() {
        if (suppressed) return
        if (request?.live == false) getSessionController().reportProgress(2, true)
    }

    fun startPlayback(request: PlayerSession) {
        getSessionController().reset()
        suppressed = false
        val oldPlayer = player
        val oldListener = playerListener
        if (oldListener != null && oldPlayer != null) oldPlayer.removeListener(oldListener)
        playerListener = null
        player = null
        reusedPlayer = null
        oldPlayer?.release()
        val reused = sharedPlayer?.takeIf { request.activity == NativePlayerActivity::class.java }
        sharedPlayer = null
        reusedPlayer = reused
        this.request = request
        if (Build.VERSION.SDK_INT >= 21) mediaSession?.setSessionActivity(contentIntent(request))
        liked = false
        cover = null
        if (Build.VERSION.SDK_INT >= 21) updateMetadata()
        val startPlaying = request.playing
        val live = request.live
        val segments = request.segments
        val dash = request.isDash
        startForeground(1401, buildNotification(startPlaying))
        if (!request.coverUrl.isBlank()) Thread(BackgroundAudioTask(this, request), "AudioCover").start()
        val factory = DefaultDataSource.Factory(this, HttpSources.createFactory(request.headers))
        val sourceFactory = DefaultMediaSourceFactory(factory)
        val createdPlayer: ExoPlayer = if (reused == null) {
            val playerBuilder = ExoPlayer.Builder(
                this,
                PlayerFactory(this, 0).get() as RenderersFactory,
                PlayerFactory(this, 1).get() as MediaSource.Factory,
            )
            playerBuilder.setMediaSourceFactory(sourceFactory)
            // The player pauses itself when the output becomes noisy (headphones unplugged).
            playerBuilder.setHandleAudioBecomingNoisy(true)
            playerBuilder.build()
        } else {
            reused
        }
        // Content type 2 is music (usage media); the player handles audio focus.
        if (reused == null) createdPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), true)
        val engine = createdPlayer
        engine.setWakeMode(C.WAKE_MODE_LOCAL)
        // Track type 2 is disabled so only audio is rendered.
        engine.trackSelectionParameters = engine.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build()
        PlayerListener(createdPlayer, this, request).also {
            playerListener = it
            engine.addListener(it)
        }
        if (reused == null) {
            if (dash || segments.size <= 1) {
                val uri = request.url?.let { Uri.parse(it) }
                val mimeType = if (dash) "application/dash+xml" else null
                createdPlayer.setMediaItem(MediaItem.Builder().setUri(uri).setMimeType(mimeType).build())
            } else {
                val sourceBuilder = ConcatenatingMediaSource2.Builder()
                sourceBuilder.setMediaSourceFactory(ProgressiveMediaSource.Factory(factory))
                for (segment in segments) {
                    sourceBuilder.add(MediaItem.fromUri(segment.url), segment.durationMs)
                }
                val built = sourceBuilder.build()
                val list = Collections.singletonList<MediaSource>(built)
                engine.setMediaSources(list)
            }
            engine.prepare()
            if (!live && request.positionMs > 0L) createdPlayer.seekTo(request.positionMs)
            createdPlayer.setPlaybackSpeed(request.speed)
            if (request.playing) createdPlayer.play()
        }
        player = createdPlayer
        updatePlaybackState()
        if (!live) {
            getSessionController().start()
            if (player?.isPlaying() != true) getSessionController().pauseTimer()
        }
    }

    fun skipEpisode(direction: Int) {
        val currentRequest = request ?: return
        val fromIndex = currentRequest.episodeIndex
        if (fromIndex < 0 || currentRequest.live || skipping) return
        val target = currentRequest.episodes.getOrNull(fromIndex + direction) as EpisodeInfo?
        if (target == null) return
        skipping = true
        val playing = player?.getPlayWhenReady() == true
        val targetIndex = fromIndex + direction
        skipIndex = targetIndex
        wasPlaying = playing
        updateSessionState()
        player?.pause()
        Thread(MultiActionRunnable(target, currentRequest, this, playing, targetIndex), "AudioEpisodeSkip").start()
    }

    fun refreshLiveStream() {
        val currentRequest = request ?: return
        if (refreshing || currentRequest.liveRoomId <= 0) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastRefreshTime > 60000L) refreshCount = 0
        lastRefreshTime = now
        refreshCount++
        if (refreshCount > 3) {
            stopSelf()
            return
        }
        refreshing = true
        Thread(BackgroundAudioTask(currentRequest, this, 2), "LiveAudioRefresh").start()
    }

    fun stopEverything() {
        val lastActivity = activityRef?.get()
        released = true
        stopped = true
        pendingRequest = null
        lastSnapshot = null
        pendingActivityClass = null
        pendingSource = null
        activityRef = null
        player?.pause()
        mediaSession?.let { SessionHelper.deactivate(it) }
        if (Build.VERSION.SDK_INT >= 24) AndroidUtils.stopForegroundService(this) else stopForeground(true)
        (getSystemService("notification") as NotificationManager).cancel(1401)
        stopSelf()
        lastActivity?.takeUnless { it.isFinishing || it.isDestroyed }?.finish()
    }

    fun toggleLike() {
        request?.takeIf { !it.live && it.bvid.isNotEmpty() }?.takeIf { DanmakuTools.ensureCanSend(this) }?.let {
            Thread(BackgroundAudioTask(it, this, 1), "AudioLike").start()
        }
    }

    fun buildNotification(playing: Boolean): Notification {
        val current = checkNotNull(request) { "No background audio request" }
        val episodeIndex = current.episodeIndex
        val live = current.live
        val legacy = Build.VERSION.SDK_INT < 21
        val togglePlayPause = if (playing) ACTION_PAUSE else ACTION_PLAY
        val toggleLabel = getString(if (playing) R.string.live_player_pause else R.string.live_player_play)
        val builder = if (Build.VERSION.SDK_INT >= 26) Notification.Builder(this, "background_audio") else Notification.Builder(this)
        builder.setSmallIcon(if (legacy) android.R.drawable.ic_media_play else R.drawable.ic_headphones)
            .setContentTitle(current.title.takeIf { it.isNotBlank() } ?: getString(R.string.player_control_audio_only))
            .setContentText(artistLine(current))
            .setLargeIcon(cover)
            .setContentIntent(contentIntent(current))
            .setOngoing(playing)
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory("transport").setVisibility(1)
        }
        val compact = ArrayList<Int>(3)
        val secondAction = if (live) ACTION_REFRESH_LIVE else ACTION_LIKE
        val secondLabel = getString(if (live) R.string.live_player_refresh else R.string.player_interaction_like)
        val secondIcon = if (legacy) {
            if (live) android.R.drawable.ic_popup_sync else if (liked) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off
        } else {
            if (live) R.drawable.ic_notification_refresh else if (liked) R.drawable.ic_notification_thumb_up_filled else R.drawable.ic_notification_thumb_up
        }
        builder.addAction(secondIcon, secondLabel, actionIntent(secondAction, 5))
        var actionCount = 1
        if (episodeIndex > 0) {
            builder.addAction(if (legacy) android.R.drawable.ic_media_previous else R.drawable.ic_skip_previous, getString(R.string.gamepad_action_prev_ep), actionIntent(ACTION_PREVIOUS, 3))
            compact.add(actionCount++)
        }
        builder.addAction(if (legacy) (if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play) else R.drawable.ic_headphones, toggleLabel, actionIntent(togglePlayPause, 1))
        compact.add(actionCount++)
        if (episodeIndex >= 0 && episodeIndex + 1 < current.episodes.size) {
            builder.addAction(if (legacy) android.R.drawable.ic_media_next else R.drawable.ic_skip_next, getString(R.string.gamepad_action_next_ep), actionIntent(ACTION_NEXT, 4))
            compact.add(actionCount++)
        }
        builder.addAction(if (legacy) android.R.drawable.ic_menu_close_clear_cancel else R.drawable.ic_notification_close, getString(R.string.player_audio_only_exit), actionIntent(ACTION_STOP, 2))
        if (compact.size < 3) compact.add(actionCount)
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setStyle(Notification.MediaStyle().setMediaSession(mediaSession?.sessionToken).setShowActionsInCompactView(*compact.toIntArray()))
        }
        return builder.build()
    }

    fun artistLine(current: PlayerSession): String =
        listOf(current.author, getString(R.string.player_control_audio_only)).filter(String::isNotBlank).joinToString(" · ")

    fun contentIntent(current: PlayerSession): PendingIntent =
        PendingIntent.getActivity(
            this,
            0,
            Intent(current.launchIntent).setClass(this, current.activity).addFlags(603979776),
            (if (Build.VERSION.SDK_INT >= 23) 67108864 else 0) or 0x8000000,
        )

    fun actionIntent(action: String, requestCode: Int): PendingIntent =
        PendingIntent.getService(
            this,
            requestCode,
            Intent(this, BackgroundAudioService::class.java).setAction(action),
            (if (Build.VERSION.SDK_INT >= 23) 67108864 else 0) or 0x8000000,
        )

    fun updateMetadata() {
        request?.let { current ->
            val metadata = MediaMetadata.Builder()
                .putString("android.media.metadata.TITLE", current.title)
                .putString("android.media.metadata.ARTIST", artistLine(current))
            if (cover != null) metadata.putBitmap("android.media.metadata.ART", cover)
            val duration = player?.getDuration()?.takeIf { it > 0L }
                ?: current.durationMs.takeIf { it > 0L }
            if (!current.live && duration != null) metadata.putLong("android.media.metadata.DURATION", duration)
            mediaSession?.setMetadata(metadata.build())
        }
    }

    fun updatePlaybackState() {
        if (stopped) return
        val currentPlayer = player ?: return
        if (Build.VERSION.SDK_INT >= 21) updateMetadata()
        if (Build.VERSION.SDK_INT < 21) {
            (getSystemService("notification") as NotificationManager).notify(1401, buildNotification(currentPlayer.getPlayWhenReady()))
            return
        }
        val state = when {
            currentPlayer.isPlaying() -> 3
            currentPlayer.getPlayWhenReady() && currentPlayer.getPlaybackState() == 2 -> 6
            else -> 2
        }
        val currentRequest = request
        val skipNext = currentRequest != null && currentRequest.episodeIndex >= 0 && currentRequest.episodeIndex + 1 < currentRequest.episodes.size
        val seekable = if (currentRequest != null && !currentRequest.live) 256L else 0L
        val actions = 519L or
            (if (currentRequest != null && currentRequest.episodeIndex > 0) 16L else 0L) or
            (if (skipNext) 32L else 0L) or
            seekable
        val engine = currentPlayer
        mediaSession?.setPlaybackState(
            PlaybackState.Builder()
                .setActions(actions)
                .setState(state, engine.getCurrentPosition(), if (currentPlayer.isPlaying()) engine.getPlaybackParameters().speed else 0f, SystemClock.elapsedRealtime())
                .addCustomAction(
                    if (currentRequest != null && currentRequest.live) ACTION_REFRESH_LIVE else ACTION_LIKE,
                    getString(if (currentRequest != null && currentRequest.live) R.string.live_player_refresh else R.string.player_interaction_like),
                    if (currentRequest != null && currentRequest.live) R.drawable.ic_notification_refresh else if (liked) R.drawable.ic_notification_thumb_up_filled else R.drawable.ic_notification_thumb_up,
                )
                .addCustomAction(ACTION_STOP, getString(R.string.player_audio_only_exit), R.drawable.ic_notification_close)
                .build()
        )
        (getSystemService("notification") as NotificationManager).notify(1401, buildNotification(engine.getPlayWhenReady()))
    }

    companion object {
        private const val ACTION_PREVIOUS = "com.elvetix.bt.audio.PREVIOUS"
        private const val ACTION_PAUSE = "com.elvetix.bt.audio.PAUSE"
        private const val ACTION_LIKE = "com.elvetix.bt.audio.LIKE"
        private const val ACTION_NEXT = "com.elvetix.bt.audio.NEXT"
        private const val ACTION_PLAY = "com.elvetix.bt.audio.PLAY"
        private const val ACTION_STOP = "com.elvetix.bt.audio.STOP"
        private const val ACTION_REFRESH_LIVE = "com.elvetix.bt.audio.REFRESH"
        @JvmField var pendingRequest: PlayerSession? = null
        @JvmField var sharedPlayer: ExoPlayer? = null
        @JvmField var instance: BackgroundAudioService? = null
        @JvmField var lastSnapshot: PlaybackSnapshot? = null
        @JvmField var pendingActivityClass: Class<*>? = null
        @JvmField var pendingSource: String? = null
        @JvmField var activityRef: WeakReference<Activity>? = null

        // Tries http_stream (FLV only) before http_hls and skips HEVC FLV streams.
        @JvmStatic
        fun JSONObject.pickStreamUrl(): String? {
            val streams = optJSONObject("playurl_info")?.optJSONObject("playurl")?.optJSONArray("stream") ?: return null
            for (protocol in listOf("http_stream", "http_hls")) {
                for (streamIndex in 0 until streams.length()) {
                    val stream = streams.optJSONObject(streamIndex) ?: continue
                    if (stream.optString("protocol_name") != protocol) continue
                    val formats = stream.optJSONArray("format") ?: continue
                    for (formatIndex in 0 until formats.length()) {
                        val format = formats.optJSONObject(formatIndex) ?: continue
                        val codecs = format.optJSONArray("codec") ?: continue
                        for (codecIndex in 0 until codecs.length()) {
                            val codec = codecs.optJSONObject(codecIndex) ?: continue
                            val path = codec.optString("base_url")
                            if (path.isEmpty()) continue
                            if (protocol == "http_stream" && !path.substringBefore('?').endsWith(".flv") ||
                                path.substringBefore('?').endsWith(".flv") && codec.optString("codec_name").startsWith("hevc")
                            ) continue
                            val urlInfo = codec.optJSONArray("url_info")?.optJSONObject(0) ?: continue
                            val host = urlInfo.optString("host")
                            if (host.isNotEmpty()) return DrawableUtil.concat3(host, path, urlInfo.optString("extra"))
                        }
                    }
                }
            }
            return null
        }
    }
}
