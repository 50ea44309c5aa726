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
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.ui.PlayerView;

import com.elvetix.bt.LivePlayerActivity;

import java.util.LinkedHashMap;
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
        if (activity.isLoadCurrent(generation)) {
            // An empty title keeps the previous title and title view text.
            if (title.length() > 0) {
                activity.roomTitle = title;
                TextView titleView = activity.titleView;
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
            long infoValue = info.value;
            // Zero or negative values keep the previous live start time.
            if (infoValue > 0L) {
                activity.liveStartTime = infoValue;
            }
            // The generation is checked again before the player is rebuilt. If it went stale, only
            // the player setup is skipped: the controls and menu refresh and the session steps
            // below still run.
            if (!activity.isLoadCurrent(generation)) {
                Log.w("LivePlayer", "Discarding stale live player init generation=" + generation);
            } else {
                // The previous player is released before any per-stream state is reset. The new
                // player is stored in activity.player only once it is fully set up.
                activity.releasePlayer();
                activity.resetBandwidthStats();
                activity.updateAudioOnlyOverlay();
                activity.streamUrl = url;
                activity.lastLineSwitchTime = System.currentTimeMillis();
                activity.lineFailureCount = 0;
                activity.stallCount = 0;
                activity.lastStallTime = 0L;
                // A watchdog queued for the previous stream is cancelled, so the failure count and
                // stall history start from zero for this URL.
                activity.mainHandler.removeCallbacks(activity.stallWatchdog);
                View errorView = activity.endedView;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                activity.awaitingFirstFrame = true;
                int roomId = activity.roomId;
                int quality = activity.currentQn;
                int line = activity.currentLineIndex;
                String host = LivePlayerActivity.extractHost(url);
                long expiresIn = LivePlayerActivity.getUrlExpirySeconds(url);
                Log.w("LivePlayer", "startExoPlayer: room=" + roomId + " qn=" + quality + " line=" + line
                        + " host=" + host + " expiresIn=" + expiresIn + "s");
                String userAgent = HttpHeaders.USER_AGENT;
                Map<String, String> headers = new LinkedHashMap<>();
                headers.put("User-Agent", userAgent);
                headers.put("Referer", "https://live.bilibili.com/");
                // The extra headers are added last, so an extra User-Agent or Referer entry
                // replaces the default value.
                headers.putAll(HttpHeaders.build(false, false));
                DataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                        .setUserAgent(userAgent)
                        .setAllowCrossProtocolRedirects(true)
                        .setDefaultRequestProperties(headers);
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
                // The video-enhancement renderers need media3-effect, which is not available; the
                // default renderers play the stream as it is.
                DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(activity);
                renderersFactory.setEnableDecoderFallback(true);
                // The builder refuses to be changed or built again once build() was called.
                ExoPlayer.Builder builder = new ExoPlayer.Builder(activity, renderersFactory);
                builder.setLoadControl(loadControl);
                builder.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory));
                ExoPlayer player = builder.build();
                PlayerEventDispatcher playerListener = new PlayerEventDispatcher(player, activity, 0);
                player.addListener(playerListener);
                // Reset the values collected for the previous player.
                activity.videoFormat = null;
                activity.audioFormat = null;
                activity.decoderCounters = null;
                activity.lastRenderedFrames = 0;
                activity.measuredFps = 0.0F;
                activity.lastFpsSampleTime = 0L;
                activity.firstFrameSeen = false;
                activity.scheduleInfoTicker();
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
                player.setPlayWhenReady(activity.resumed && !activity.paused);
                PlayerView playerView = activity.playerView;
                if (playerView != null) {
                    playerView.setPlayer(player);
                }
                activity.player = player;
                activity.updateAudioOnlyOverlay();
            }
            activity.renderControlBar();
            CommentPanel menuPanel = activity.sidePanel;
            // Settings entries are rebuilt only while the settings page is showing.
            if ((menuPanel != null ? menuPanel.mode : null) == PageTab.SETTINGS && menuPanel != null) {
                menuPanel.updateItems(activity.buildSettingsMenu());
            }
            // A restart (a line or quality switch) keeps the room's message socket and its
            // background loads. A first init connects the socket to this room and loads the
            // room's interaction members.
            if (!restart) {
                activity.liveSocket.connect(index);
                activity.executor.execute(new LivePlayerTask(2, activity));
            }
        }
    }
}
