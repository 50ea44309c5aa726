package com.elvetix.bt;

import app.core.AppPrefs;
import app.core.BilibiliApi;
import app.core.DanmakuView;
import app.core.DubAudioTrack;
import app.core.GamepadInput;
import app.core.HttpHeaders;
import app.core.LoadState;
import app.core.LocalProxy;
import app.core.LocaleUtil;
import app.core.LogOverlay;
import app.core.MediaHelper;
import app.core.PlayerEventDispatcher;
import app.core.PlayerLoadTask;
import app.core.PlayerTask3;
import app.core.SavedProgress;
import app.core.StreamInfo;
import app.core.TransferStatsListener;
import app.core.VideoMeta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The video player: resolves the play URL of a video part (or series episode), hands DASH streams to
 * the local manifest server ({@link LocalProxy}) and plays them with media3's ExoPlayer, with the
 * danmaku layer over the picture. Opened with the extras "bvid", "cid", "aid", "ep_id",
 * "position_ms", "source_token" and "offline_id".
 */
public final class NativePlayerActivity extends Activity {
	/** The running player screen, for the tasks and panels that reach it from outside. */
	public static WeakReference<NativePlayerActivity> instanceRef = new WeakReference<>(null);

	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final ExecutorService executor = Executors.newFixedThreadPool(4);

	public ExoPlayer player;
	public PlayerView playerView;
	public DanmakuView danmakuView;
	public FrameLayout rootView;
	public TextView hintView;
	public ProgressBar loadingView;
	public TextView errorView;

	/** The video being played. */
	public String bvid;
	public long aid;
	/** The part (cid) being played. */
	public long currentCid;
	/** The series episode being played, or 0 for a plain video. */
	public long currentEpisodeId;
	public long seasonId;
	public long seasonType;
	public boolean useAppApi;
	public String sourceToken;
	public String offlineId;
	public VideoMeta currentVideo;

	/** The stream the player plays, and the quality it was asked for. */
	public StreamInfo streamInfo;
	public int currentQuality;
	public boolean hasStream;
	public boolean streamFailed;
	public boolean fallbackTried;
	public int retryCount;
	public boolean liveMode;
	public boolean forceLive;
	public boolean interactiveMode;
	public boolean interactiveForced;
	public DubAudioTrack dubTrack;
	public LoadState dubState = LoadState.OFF;

	/**
	 * Id of the current play request. A background load or a delayed step compares the id it was
	 * started with against this one and drops its result when a newer request has begun.
	 */
	public long playRequestId;
	public boolean streamLoading;
	public boolean refreshing;
	public boolean urlRefreshing;

	/** Where playback starts (or resumes after a rebuild), in ms. */
	public long resumePositionMs;
	public long durationMs;
	public boolean firstFrameRendered;
	public int stallCount;
	public boolean releasing;
	public boolean destroyed;
	public boolean playbackEnded;

	/** The last loadStream call, repeated by a retry. */
	public String lastPlayUrl;
	public boolean lastPlayFlag;
	public String lastPlayExtra;
	public List lastPlayOptions;
	/** Whether the player plays a DASH manifest (as opposed to a single progressive URL). */
	public boolean isDash;
	public float playbackSpeed = 1.0F;

	public LogOverlay logOverlay;

	@Override
	public final void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleUtil.wrapContext(context));
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		instanceRef = new WeakReference<>(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Intent intent = getIntent();
		bvid = intent.getStringExtra("bvid");
		aid = intent.getLongExtra("aid", 0L);
		currentCid = intent.getLongExtra("cid", 0L);
		currentEpisodeId = intent.getLongExtra("ep_id", 0L);
		sourceToken = intent.getStringExtra("source_token");
		offlineId = intent.getStringExtra("offline_id");
		resumePositionMs = intent.getLongExtra("position_ms", -1L);
		// Without a start position from the caller, a saved progress of the same part resumes it.
		if (resumePositionMs < 0) {
			SavedProgress saved = bvid != null ? AppPrefs.getSavedProgress(bvid) : null;
			resumePositionMs = saved != null && (currentCid == 0 || saved.cid == currentCid) ? saved.progress * 1000L : 0L;
		}
		currentQuality = defaultQualityId();

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		rootView = root;
		PlayerView video = new PlayerView(this, null);
		video.setUseController(false);
		video.setBackgroundColor(0xFF000000);
		playerView = video;
		root.addView(video, new FrameLayout.LayoutParams(-1, -1));
		danmakuView = new DanmakuView(this);
		root.addView(danmakuView, new FrameLayout.LayoutParams(-1, -1));
		ProgressBar loading = new ProgressBar(this);
		loadingView = loading;
		root.addView(loading, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		TextView hint = new TextView(this);
		hint.setTextColor(-1);
		hint.setTextSize(2, 18.0F);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		hint.setPadding(pad, pad / 2, pad, pad / 2);
		GradientDrawable hintBackground = new GradientDrawable();
		hintBackground.setCornerRadius(pad / 2.0F);
		hintBackground.setColor(0xB3000000);
		hint.setBackground(hintBackground);
		hint.setVisibility(View.GONE);
		hintView = hint;
		FrameLayout.LayoutParams hintParams = new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		hintParams.topMargin = pad * 2;
		root.addView(hint, hintParams);
		TextView error = new TextView(this);
		error.setTextColor(-1);
		error.setTextSize(2, 20.0F);
		error.setGravity(Gravity.CENTER);
		error.setVisibility(View.GONE);
		errorView = error;
		root.addView(error, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
		setContentView(root);

		logOverlay().start();
		initPlayer();
		playVideo(currentCid, bvid);
	}

	/** The playback-flow log of this screen. */
	public final LogOverlay logOverlay() {
		if (logOverlay == null) {
			logOverlay = new LogOverlay(this);
		}
		return logOverlay;
	}

	/** The quality asked for when nothing else decides: the "preferred_quality" setting. */
	public final int defaultQualityId() {
		return AppPrefs.getIntPref("preferred_quality", 80);
	}

	/**
	 * Builds the player: HTTP through media3's data sources with the site's headers, the transfer
	 * listener that records progress of the stream, and this screen's player listener.
	 */
	public final void initPlayer() {
		Map headers = HttpHeaders.build(false, false);
		headers.put("Referer", "https://www.bilibili.com/");
		DefaultHttpDataSource.Factory http = new DefaultHttpDataSource.Factory()
				.setUserAgent(HttpHeaders.USER_AGENT)
				.setAllowCrossProtocolRedirects(true)
				.setDefaultRequestProperties(headers);
		DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, http);
		dataSourceFactory.setTransferListener(new TransferStatsListener(this, 0));
		ExoPlayer built = new ExoPlayer.Builder(this)
				.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
				.build();
		built.addListener(new PlayerEventDispatcher(built, this, 1));
		built.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
		player = built;
		releasing = false;
		firstFrameRendered = false;
		PlayerView view = playerView;
		if (view != null) {
			view.setPlayer(built);
		}
	}

	/** Releases the player; its listener ignores the events of a player being released. */
	public final void releasePlayer() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		releasing = true;
		resumePositionMs = current.getCurrentPosition();
		PlayerView view = playerView;
		if (view != null) {
			view.setPlayer(null);
		}
		current.release();
		player = null;
		releasing = false;
	}

	/**
	 * Starts a play request for part {@code cid} of video {@code bvid}: the stream is resolved on the
	 * executor by {@link PlayerLoadTask}, which hands the result back to the UI thread.
	 */
	public final void playVideo(long cid, String bvid) {
		if (bvid != null) {
			this.bvid = bvid;
		}
		currentCid = cid;
		long requestId = ++playRequestId;
		streamLoading = true;
		hasStream = false;
		showLoading();
		logOverlay().info("play  ▶ bvid=" + this.bvid + " cid=" + cid + " ep=" + currentEpisodeId + " qn=" + currentQuality);
		executor.execute(new PlayerLoadTask(null, dubTrack != null, this, requestId, currentQuality, null, resumePositionMs));
	}

	/**
	 * Looks up the stream of the current part at quality {@code qn}: a series episode through the
	 * series play URL, a video by bvid (or by aid without one). With {@code sourceUrl}, the
	 * progressive play URL is asked for with that page as referer. Null when nothing is found.
	 */
	public static StreamInfo fetchStreamInfo(NativePlayerActivity activity, int qn, Integer fnval, String sourceUrl) {
		String codec = codecFromName(AppPrefs.preferredCodec());
		String bvid = activity.bvid;
		if (sourceUrl != null && bvid != null) {
			return BilibiliApi.getVideoPlayUrlCompat(bvid, sourceUrl);
		}
		if (activity.currentEpisodeId > 0) {
			return BilibiliApi.getPgcPlayUrl(activity.currentEpisodeId, qn, codec, null, activity.seasonType, activity.useAppApi);
		}
		if (bvid != null && bvid.length() > 0) {
			return BilibiliApi.getBvidPlayUrl(BilibiliApi.INSTANCE, bvid, activity.currentCid, qn, codec, fnval, 0);
		}
		return BilibiliApi.getAidPlayUrl(BilibiliApi.INSTANCE, activity.aid, qn, codec, fnval, null, activity.useAppApi, 0);
	}

	/** Codec family named by the "preferred_codec" setting (0 auto, 1 avc, 2 hevc, 3 av1), null for auto. */
	public static String codecFromName(int preferred) {
		switch (preferred) {
			case 1:
				return "avc";
			case 2:
				return "hevc";
			case 3:
				return "av1";
			default:
				return null;
		}
	}

	/** The DASH manifest of a resolved stream, served to the player at /video.mpd. */
	public final String buildDashUrl(StreamInfo stream) {
		String codecPrefix = stream.codecs.indexOf('.') > 0 ? stream.codecs.substring(0, stream.codecs.indexOf('.')) : stream.codecs;
		return MediaHelper.buildDashManifestWithDefaults(stream.dash, Integer.valueOf(stream.quality), codecPrefix, stream.audioId > 0 ? Integer.valueOf(stream.audioId) : null, stream.extraInfo, 0);
	}

	/** Gets the player ready for the local manifest: the manifest server runs and a player exists. */
	public final void prepareDashPlayer() {
		LocalProxy.ensureStarted();
		if (player == null) {
			initPlayer();
		}
	}

	/** The local manifest server the DASH streams are played through. */
	public final LocalProxy dashServer() {
		return LocalProxy.INSTANCE;
	}

	/**
	 * Plays {@code url} (a DASH manifest when {@code isDash}, else a progressive stream) from
	 * {@code startPositionMs}; {@code keepPosition} seeks to {@code seekPositionMs} instead. The
	 * call is remembered so that a retry can repeat it. The trailing mask is the default-argument
	 * mask of the call form: bit 16 drops the backup urls, 32 the keep flag, 64 the seek position.
	 */
	public static void loadStream(NativePlayerActivity activity, String url, boolean isDash, String audioUrl, long startPositionMs, List backupUrls, boolean keepPosition, long seekPositionMs, int mask) {
		if ((mask & 16) != 0) {
			backupUrls = null;
		}
		if ((mask & 32) != 0) {
			keepPosition = false;
		}
		if ((mask & 64) != 0) {
			seekPositionMs = 0L;
		}
		activity.loadStream(url, isDash, audioUrl, startPositionMs, backupUrls, keepPosition, seekPositionMs);
	}

	public final void loadStream(String url, boolean isDash, String audioUrl, long startPositionMs, List backupUrls, boolean keepPosition, long seekPositionMs) {
		if (url == null || url.length() == 0) {
			showPlaybackError(getString(R.string.player_error_fetch_url));
			return;
		}
		lastPlayUrl = url;
		lastPlayFlag = isDash;
		lastPlayExtra = audioUrl;
		lastPlayOptions = backupUrls;
		this.isDash = isDash;
		if (player == null) {
			initPlayer();
		}
		ExoPlayer current = player;
		MediaItem.Builder item = new MediaItem.Builder().setUri(Uri.parse(url));
		if (isDash) {
			item.setMimeType(MimeTypes.APPLICATION_MPD);
		}
		current.setMediaItem(item.build());
		long start = keepPosition ? seekPositionMs : startPositionMs;
		if (start > 0) {
			current.seekTo(start);
		} else if (resumePositionMs > 0) {
			current.seekTo(resumePositionMs);
		}
		current.prepare();
		current.setPlayWhenReady(true);
		streamLoading = false;
		logOverlay().info("play  ▶ " + (isDash ? "dash " : "url ") + url);
	}

	/** Whether a player error comes from the network (an HTTP source failing). */
	public static boolean isNetworkError(NativePlayerActivity activity, PlaybackException error) {
		int code = error.errorCode;
		if (code >= PlaybackException.ERROR_CODE_IO_UNSPECIFIED && code < PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED) {
			return true;
		}
		for (Throwable t = error; t != null; t = t.getCause()) {
			if (t instanceof HttpDataSource.HttpDataSourceException) {
				return true;
			}
		}
		return false;
	}

	/** Whether a player error comes from the decoder (the codec cannot play the stream). */
	public static boolean isCodecError(NativePlayerActivity activity, PlaybackException error) {
		int code = error.errorCode;
		return code >= PlaybackException.ERROR_CODE_DECODER_INIT_FAILED && code < PlaybackException.ERROR_CODE_AUDIO_TRACK_INIT_FAILED
				|| looksLikeCodecError(error.getMessage());
	}

	/** Whether an error text names a decoder failure. */
	public static boolean looksLikeCodecError(String message) {
		if (message == null) {
			return false;
		}
		String m = message.toLowerCase(Locale.ROOT);
		return m.contains("codec") || m.contains("decoder") || m.contains("mediacodec");
	}

	/** Logs why a failed CDN host could not be replaced by another one. */
	public static void reportNoCdnSwitch(NativePlayerActivity activity, String reason) {
		activity.logOverlay().warn("cdn  ✖ 不换线: " + reason);
	}

	/** "m:ss", or "h:mm:ss" from an hour on. */
	public static String formatTime(long ms) {
		long total = Math.max(0L, ms) / 1000L;
		long h = total / 3600L;
		long m = total % 3600L / 60L;
		long s = total % 60L;
		return h > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) : String.format(Locale.ROOT, "%d:%02d", m, s);
	}

	public final void showLoading() {
		ProgressBar loading = loadingView;
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
		TextView error = errorView;
		if (error != null) {
			error.setVisibility(View.GONE);
		}
	}

	public final void hideLoading() {
		ProgressBar loading = loadingView;
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	public final void showBuffering() {
		showLoading();
	}

	public final void hideBuffering() {
		hideLoading();
	}

	/** A short message at the top of the picture that goes away after 3 s. */
	public final void showBanner(String text) {
		TextView hint = hintView;
		if (hint == null) {
			return;
		}
		hint.setText(text);
		hint.setVisibility(View.VISIBLE);
		mainHandler.removeCallbacks(hideBannerTask);
		mainHandler.postDelayed(hideBannerTask, 3000L);
	}

	public final Runnable hideBannerTask = new Runnable() {
		@Override
		public void run() {
			TextView hint = hintView;
			if (hint != null) {
				hint.setVisibility(View.GONE);
			}
		}
	};

	/** Playback cannot go on: the message stays on the screen. */
	public final void showPlaybackError(String message) {
		hideLoading();
		streamFailed = true;
		logOverlay().error("play  ✖ " + message);
		TextView error = errorView;
		if (error != null) {
			error.setText(message);
			error.setVisibility(View.VISIBLE);
		}
	}

	public final void showError(String message) {
		showPlaybackError(message);
	}

	public final void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public final void togglePlayPause() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		if (current.isPlaying()) {
			current.pause();
		} else {
			if (current.getPlaybackState() == ExoPlayer.STATE_ENDED) {
				current.seekTo(0L);
			}
			current.play();
		}
	}

	public final void seekTo(long positionMs, boolean showBanner) {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		long duration = current.getDuration();
		long target = Math.max(0L, duration != C.TIME_UNSET ? Math.min(positionMs, duration) : positionMs);
		current.seekTo(target);
		if (showBanner) {
			showBanner(formatTime(target) + " / " + formatTime(duration != C.TIME_UNSET ? duration : 0L));
		}
	}

	public final void setPlaybackSpeed(double speed) {
		playbackSpeed = (float) speed;
		ExoPlayer current = player;
		if (current != null) {
			current.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
		}
	}

	@Override
	public final boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (GamepadInput.handleMotionEvent(this, event)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Player keys: centre/enter/space and media play-pause toggle playback, left/right seek 10 s,
	 * back leaves the player. Gamepad buttons are mapped first.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (GamepadInput.handleKeyEvent(this, event)) {
			return true;
		}
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		ExoPlayer current = player;
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				togglePlayPause();
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				if (current != null) {
					current.play();
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				if (current != null) {
					current.pause();
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				if (current != null) {
					seekTo(current.getCurrentPosition() - 10000L, true);
				}
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				if (current != null) {
					seekTo(current.getCurrentPosition() + 10000L, true);
				}
				return true;
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public final void onPause() {
		super.onPause();
		ExoPlayer current = player;
		if (current != null) {
			current.pause();
		}
	}

	@Override
	public final void onDestroy() {
		destroyed = true;
		mainHandler.removeCallbacksAndMessages(null);
		releasePlayer();
		executor.shutdownNow();
		if (instanceRef.get() == this) {
			instanceRef = new WeakReference<>(null);
		}
		super.onDestroy();
	}
}
