package app.core;

import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.PlayerView;

import com.elvetix.bt.LivePlayerActivity;

import java.util.Map;

/** Applies loaded live room data and starts the player while the init generation is still current. */
public final class LivePlayerInitTask implements Runnable {
    public final LivePlayerActivity activity;
    public final long generation;
    public final String url;
    public final String title;
    public final int index;
    public final SerializableLong info;
    public final boolean restart;

    public LivePlayerInitTask(LivePlayerActivity activity, long generation,
                              String title, SerializableLong info,
                              String url, boolean restart, int index) {
        this.activity = activity;
        this.generation = generation;
        this.title = title;
        this.info = info;
        this.url = url;
        this.restart = restart;
        this.index = index;
    }

    @Override
    public void run() {
        LivePlayerActivity activity = this.activity;
        // Nothing runs unless this task's generation is still current, so a newer init makes an
        // older queued task a no-op.
        if (activity.isCurrentGeneration(generation)) {
            // An empty title keeps the previous title and title view text.
            if (title.length() > 0) {
                activity.liveTitle = title;
                TextView titleView = activity.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            long infoValue = info.value;
            // Zero or negative values keep the previous liveInfoValue.
            if (infoValue > 0L) {
                activity.liveInfoValue = infoValue;
            }
            // The generation is checked again before the player is rebuilt. If it went stale, only
            // the player setup is skipped: the controls and menu refresh and the session steps
            // below still run.
            if (!activity.isCurrentGeneration(generation)) {
                Log.w("LivePlayer", "Discarding stale live player init generation=" + generation);
            } else {
                // The previous player is released before any per-stream state is reset. The new
                // player is stored in activity.player only once it is fully set up.
                activity.releasePlayer();
                activity.recentEvents.clear();
                activity.updateOverlay();
                activity.currentStreamUrl = url;
                activity.streamStartTime = System.currentTimeMillis();
                activity.retryCount = 0;
                activity.stallTimestamps.clear();
                activity.lastStallTime = 0L;
                // A watchdog queued for the previous stream is cancelled, so retryCount and stall
                // history start from zero for this URL.
                activity.handler.removeCallbacks(activity.watchdogRunnable);
                View errorView = activity.errorView;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                activity.playerStarted = true;
                int roomId = activity.roomId;
                int quality = activity.quality;
                int line = activity.lineIndex;
                String host = LivePlayerActivity.hostOf(url);
                long expiresIn = LivePlayerActivity.expiresInSeconds(url);
                Log.w("LivePlayer", "startExoPlayer: room=" + roomId + " qn=" + quality + " line=" + line
                        + " host=" + host + " expiresIn=" + expiresIn + "s");
                String userAgent = HttpHeaders.USER_AGENT;
                Map headers = MapBuilders.mutableMapOf(new KeyValuePair("User-Agent", userAgent),
                        new KeyValuePair("Referer", "https://live.bilibili.com/"));
                // The extra headers are added last, so an extra User-Agent or Referer entry
                // replaces the default value.
                headers.putAll(HttpHeaders.build(false, false));
                DataSource.Factory httpFactory = HttpSources.createFactory(headers);
                TransferStatsListener transferListener = new TransferStatsListener(activity, 2);
                DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(activity, httpFactory);
                dataSourceFactory.setTransferListener(transferListener);
                // The load control builder validates the buffer durations before building. The
                // values are min 5000, max 30000, playback 2000, after-rebuffer 5000: they need
                // min >= 2000, min >= 5000 and max 30000 >= min 5000.
                DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                        .setAllocator(new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                        .setBufferDurationsMs(5000, 30000, 2000, 5000)
                        .setPrioritizeTimeOverSizeThresholds(true)
                        .build();
                EnhancementConfig enhancementConfig = new EnhancementConfig();
                int enhancementMode = AppSettings.getInt(AppSettings.enhancementModeKey, 0);
                // A setting of 1 selects STANDARD and 2 selects HIGH_DYNAMIC. Any other value,
                // including the default 0, selects OFF.
                enhancementConfig.level = enhancementMode != 1
                        ? enhancementMode != 2 ? EnhancementLevel.OFF : EnhancementLevel.HIGH_DYNAMIC
                        : EnhancementLevel.STANDARD;
                boolean rendererOption = AppSettings.rendererOption();
                DefaultRenderersFactory renderersFactory =
                        new LiveRenderersFactory(activity, enhancementConfig, rendererOption);
                renderersFactory.setEnableDecoderFallback(true);
                // The builder refuses to be changed or built again once build() was called.
                ExoPlayer.Builder builder = new ExoPlayer.Builder(activity, renderersFactory);
                builder.setLoadControl(loadControl);
                builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));
                ExoPlayer player = builder.build();
                player.addEventHandler(new EventHandler(3));
                PlayerEventDispatcher playerListener = new PlayerEventDispatcher(player, activity, 0);
                player.addListener(playerListener);
                // Reset the values collected for the previous player.
                activity.statsVideoFormat = null;
                activity.statsBitrate = 0;
                activity.statsBytes = 0L;
                activity.statsFrameRate = 0.0F;
                activity.statsAudioFormat = null;
                activity.statsDecoder = null;
                activity.statsWidth = 0;
                activity.statsHeight = 0;
                activity.statsDroppedFrames = 0;
                activity.statsFirstFrame = false;
                ActivityHooks.onPlayerCreated(activity);
                activity.startStatsUpdates();
                player.addAnalyticsListener(new LivePlayerListener2(activity));
                Uri uri = Uri.parse(url);
                player.setMediaItem(new MediaItem.Builder().setUri(uri).build());
                // In audio-only mode, track type 2 is disabled before prepare.
                if (activity.audioOnly) {
                    TrackSelectionParameters trackParams = player.getTrackSelectionParameters();
                    player.setTrackSelectionParameters(
                            trackParams.buildUpon().setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build());
                }
                player.prepare();
                // Autoplay starts only when the activity is resumed and the user has not paused.
                player.setPlayWhenReady(activity.isResumed && !activity.userPaused);
                PlayerView playerView = activity.playerView;
                if (playerView != null) {
                    playerView.setPlayer(player);
                }
                activity.player = player;
                activity.updateOverlay();
            }
            activity.refreshControls();
            activity.refreshMenu();
            LiveMenuPanel menuPanel = activity.menuPanel;
            // Settings entries are rebuilt only while the settings page is showing.
            if ((menuPanel != null ? menuPanel.currentPage : null) == MenuPage.SETTINGS && menuPanel != null) {
                menuPanel.showItems(activity.settingsEntries());
            }
            // A restart keeps the current live session and its background loads. A first init
            // resets the session to this index and queues the session task and the per-index
            // loads. accountId > 0 adds one extra task.
            if (!restart) {
                activity.liveSession.reset();
                LiveSession session = activity.liveSession;
                session.reset();
                session.active = false;
                session.index = index;
                session.attempt = 0;
                session.pending = null;
                int token = session.token;
                session.executor.execute(new SessionTask(index, token, 1, session));
                if (activity.accountId > 0L) {
                    activity.ioExecutor.execute(new ActivityTask(4, activity));
                }
                activity.ioExecutor.execute(new IndexedActivityTask(index, activity));
                activity.ioExecutor.execute(new IndexTask(index));
            }
        }
    }
}
