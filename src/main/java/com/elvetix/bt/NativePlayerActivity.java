package com.elvetix.bt;

import app.core.AppPrefs;
import app.core.AppContextHolder;
import app.core.BannerView;
import app.core.BilibiliApi;
import app.core.CodecSource;
import app.core.ActionLabels;
import app.core.CommentItem;
import app.core.DispatchTask2;
import app.core.OptionsBuilder;
import app.core.ControlButton;
import app.core.CommentPanel;
import app.core.ItemSource;
import app.core.DanmakuBlockPlugin;
import app.core.DanmakuCommand;
import app.core.DanmakuItem;
import app.core.DanmakuView;
import app.core.DecoderKind;
import app.core.FallbackReason;
import app.core.NextEpisodeInfo;
import app.core.PlaybackReporter;
import app.core.PlaybackSnapshot;
import app.core.PlayerTask4;
import app.core.PlayerTask5;
import app.core.PlayerTask7;
import app.core.PageInfo;
import app.core.VideoInfo;
import app.core.PlayerTickTask;
import app.core.DubAudioTrack;
import app.core.GamepadInput;
import app.core.HttpHeaders;
import app.core.ItemRegistry;
import app.core.LoadState;
import app.core.LocalProxy;
import app.core.LocaleUtils2;
import app.core.LogOverlay;
import app.core.MediaHelper;
import app.core.MediaUtils;
import app.core.PlayerEventDispatcher;
import app.core.PlayerCommand;
import app.core.PlayerLoadTask;
import app.core.PlayerMenuAction;
import app.core.PlayerMenuCallable;
import app.core.QualityTask;
import app.core.PlayerSeekBarListener;
import app.core.PlayerTask;
import app.core.PlayerTask3;
import app.core.PluginPrefs;
import app.core.SafeLazy;
import app.core.SaveResult;
import app.core.StreamInfo;
import app.core.SubtitleUpdater;
import app.core.SubtitleView;
import app.core.TransferStats;
import app.core.TransferStatsListener;
import app.core.VideoMeta;
import app.core.StreamUrls;
import app.core.InteractionType;
import app.core.PlayerSettingAction;
import app.core.SoftwareDecodeRenderersFactory;
import app.core.ColorMode;
import app.core.AudioCompressor;
import app.core.TrackSelectionTask;
import app.core.ManifestUrls;
import app.core.CdnConfig;
import app.core.ChunkLoader;
import app.core.CustomCdnPlugin;
import app.core.MirrorSelectionFunction;
import app.core.MultiConnectionDataSource;
import app.core.ParallelConfig;
import app.core.PlayerEventHandler;
import app.core.ResolveSpec;
import app.core.ResolvingDataSource;
import app.core.ThroughputEstimator;
import app.core.LayoutParamsFactory;
import app.core.Page;
import app.core.AudioBridge;
import app.core.InteractiveChoiceController;
import app.core.PlaybackUsage;
import app.core.VideoQuality;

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
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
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
	/** The side panel the player's menus (settings, quality, speed, danmaku, subtitles) open in. */
	public CommentPanel commentPanel;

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
	/** The view of the video (title, owner, parts), once loaded. */
	public VideoInfo videoInfo;
	/** Whether the playback counts as use (usage statistics); the player listener updates it. */
	public final PlaybackUsage stateMonitor = new PlaybackUsage();
	/** The choice overlay of an interactive video, while one plays. */
	public InteractiveChoiceController interactiveController;
	/** The audio compatibility bridge while the audio plays through it, else null. */
	public AudioBridge audioBridge;

	// ---- state the player's tasks keep on the screen (set and read by the tasks named)
	/** The root edge id of the interactive video that plays (PlayerTask8 2). */
	public long interactiveRootId;
	/** The loading rings' sweep (PlayerTask 4): pending start, whether rings are on, started, the rings, the animator. */
	public Runnable ringStartRunnable;
	public boolean ringsEnabled;
	public boolean ringsStarted;
	public final ArrayList progressRings = new ArrayList();
	public android.animation.ValueAnimator ringAnimator;
	/** Bumped by each CDN line page; a probe answer for an older page is dropped. */
	public int cdnMenuSerial;
	/** Seek-preview thumbnails: the current request and session, the pending request, and a token per pending position. */
	public long thumbRequestId;
	public long thumbSessionId;
	public long pendingThumbRequest = -1L;
	public final java.util.HashMap pendingThumbTokens = new java.util.HashMap();
	/** The screenshot sprite slice that shows (-1 none) and the position it was taken at. */
	public int sliceRow = -1;
	public int sliceIndex = -1;
	public long shotPosition;
	public boolean resetPending;
	/** The star count picked on the grade card. */
	public int gradeSelection;
	/** The related videos' cards of the side list. */
	public List relatedCards = new ArrayList();
	/** Set while a quality switch loads its stream. */
	public boolean qualitySwitching;
	/** CDN line probing: running, the token of the current probe, its overlay. */
	public boolean lineProbeRunning;
	public long lineProbeToken;
	public View lineProbeOverlay;
	public View hintArrowView;
	/** The segment-skip plug-in while it is registered and switched on (the sponsor overlay reads its config), else null. */
	public app.core.SponsorBlockPlugin segmentSettings;
	/** The skip button and label of the segment (sponsor) overlay, made on first use. */
	public LinearLayout skipButton;
	public TextView segmentLabel;
	/** Views over the picture that swallow a touch gesture while shown. */
	public View popupView;
	public View summaryView;
	/** The danmaku input line, and the text typed there and not sent yet. */
	public TextView danmakuInput;
	public String danmakuDraft = "";
	/** The command card views the key handler moves the focus in. */
	public View voteView;
	public View gradeOverlay;
	public View activeOverlay;
	public int focusedButtonIndex;
	public boolean overlaysHidden;
	public final ArrayList overlayViews = new ArrayList();
	public final ArrayList overlayButtons = new ArrayList();
	/** Dolby audio: on for the stream that plays, and forced by the user. */
	public boolean dolbyActive;
	public boolean dolbyForced;
	/** Null counts as allowed / preferred (only FALSE turns them off). */
	public Boolean allowHdr;
	public Boolean preferPgc;
	/** The part asked for with an aid lookup, 0 for the first part. */
	public long cidForAid;
	/** Set when the stream is fetched in chunks (a failed chunk is retried on another line). */
	public boolean chunkedDownload;
	public String emptyMessage;
	/** The aid the AI dub answer that is awaited belongs to. */
	public long dubRequestId;
	/** Frames per second of the danmaku mask that is loaded. */
	public int maskFps;
	/** The volume normalization of the audio (mode from "volume_normalization_mode"). */
	public final AudioCompressor audioCompressor = new AudioCompressor();
	/** The CDN hosts of the DASH stream that plays: the current one, the switches made, when each host was left. */
	public final ManifestUrls manifestUrls = new ManifestUrls();
	/** The stream URLs of the last play-url answer by host, then by domain (the newer URL of each line). */
	public java.util.LinkedHashMap cachedStreams = new java.util.LinkedHashMap();
	/** The lines (host:port) that answered a status in MultiConnectionDataSource.noRetryCodes: left out of later mirror lists. */
	public final java.util.Set seenHostPorts = java.util.concurrent.ConcurrentHashMap.newKeySet();
	/** Round trip and throughput of each line the parallel download used. */
	public final java.util.concurrent.ConcurrentHashMap lineStats = new java.util.concurrent.ConcurrentHashMap();
	/** Buffered media ahead of the position (ms) and the video's byte rate (bytes per ms), as the progress update last read them, for the parallel download's threads. */
	public volatile Long bufferedAheadMs;
	public volatile Double playbackBytesPerMs;
	/** The episodes of the series with their opening/ending ranges (PgcEpisodeRef), for the skip prompt. */
	public List pgcEpisodes = new ArrayList();
	/** The opening/ending skip prompt, made on first use. */
	public TextView skipPrompt;
	public String pageTitle;
	/** The position the screen was opened at ("position_ms"), -1 when none was given. */
	public long startPositionMs = -1L;
	/** Width over height of the video that plays, 0 until known. */
	public double aspectRatio;
	public String coverUrl;
	/** The page of the video on the site (the referer of the progressive fallback). */
	public String videoUrl = "";
	/** The quality the screen was opened with. */
	public int initialQn;

	/** The stream the player plays, and the quality it was asked for. */
	public StreamInfo streamInfo;
	public int currentQuality;
	/** The codec family chosen in the player ("avc", "hevc", "av1"), else the setting decides. */
	public String codecChoice;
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
	/** When the play urls expire (the urls' "deadline", epoch seconds), or null when unknown. */
	public Long urlDeadline;
	/** Silent re-signing of the stream urls: tries so far, the limit, and the retry waiting to run. */
	public int resignRetries;
	public final int maxResignRetries = 3;
	public PlayerTask pendingRetry;
	/** A reload of the stream with re-signed urls is running (TaskRunnable 9). */
	public boolean reloading;

	/** Where playback starts (or resumes after a rebuild), in ms. */
	public long resumePositionMs;
	public long durationMs;
	public boolean firstFrameRendered;
	public int stallCount;
	public boolean releasing;
	public boolean destroyed;
	public boolean playbackEnded;

	/** The last loadStream call, repeated by a retry. */
	public String lastPlayUrl = "";
	public boolean lastPlayFlag;
	public String lastPlayExtra;
	public List lastPlayOptions;
	/** Whether the player plays a DASH manifest (as opposed to a single progressive URL). */
	public boolean isDash;
	public double playbackSpeed = 1.0;
	/** The speeds the speed menu offers. */
	public static final List PLAYBACK_SPEEDS = java.util.Arrays.asList(0.5, 0.75, 1.0, 1.25, 1.5, 1.75, 2.0, 3.0);

	/** The playback-flow log (PlayerMenuAction 20 makes it). */
	public final SafeLazy logOverlayLazy = new SafeLazy(new PlayerMenuAction(this, 20));
	/** The history and heartbeat reporter (PlayerMenuAction 26 makes it). */
	public final SafeLazy playbackReporterLazy = new SafeLazy(new PlayerMenuAction(this, 26));
	/** The accent colour of the player's controls and cards. */
	public int themeColor;
	public String videoTitle = "";

	// ---- first frame, fallback and recovery (read by the player listener and the delayed tasks)
	/** Armed while a new stream has not shown its first frame: an error then rebuilds instead of failing. */
	public boolean fallbackArmed;
	/** Until when (wall clock ms) the pre-first-frame fallback may still run. */
	public long fallbackDeadline;
	public FallbackReason fallbackReason = FallbackReason.CODEC;
	public DecoderKind decoderKind;
	public String decoderName = "";
	public long lastDecoderFailurePositionMs = -1L;
	public long lastCodecSwitchPositionMs = -1L;
	/** Qualities and codecs the stream offers, and which of them the player plays. */
	public List qualityList = new ArrayList();
	public List codecList = new ArrayList();
	public int qualityIndex;
	public int codecIndex;
	/**
	 * The qualities a quality fallback walks (TaskRunnable2 0 sets the ones a collapsed answer still
	 * offers), the one it asks for next (-1 when it is not among them) and how far past it it went.
	 */
	public List playlist = new ArrayList();
	public int playlistIndex = -1;
	public int playlistOffset;
	public long resumeAtMs;
	public boolean resumeDone;
	public boolean audioLineSwitched;
	public int reconnectCount;
	public final int maxReconnects = 3;
	public PlayerTask3 readyMuteTask;
	public PlayerTask3 volumeRampTask;
	public boolean customVolume;
	public boolean videoTrackDisabled;
	public boolean reportingDisabled;
	public boolean seeked;
	public PlaybackSnapshot seekSnapshot;
	public boolean completionHandled;


	// ---- banners and the resume hint
	public BannerView hintBanner;
	/** The quality the user asked for; a lower one that plays gets the fallback banner once. */
	public int preferredQuality;
	public boolean qualityBannerShown;
	public boolean qualityBannerSuppressed;
	public boolean bannerPending;
	public boolean resumeHintPending;
	public BannerView resumeBanner;
	public boolean resumeHintShowing;
	public int resumeCountdown;
	public final PlayerTickTask resumeCountdownTask = new PlayerTickTask(this, 0);
	public boolean hasResumePosition;

	// ---- stall watch (PlayerTask5 type 9 polls while the player buffers)
	public boolean fallbackInProgress;
	public boolean stallCheckDisabled;
	public boolean lineSwitchDisabled;
	public boolean lineProbing;
	public int lineProbeCount;
	public final int maxLineProbes = 2;
	public final int stallThreshold = 3;
	public PlayerTask5 stallCheck;
	public boolean localStreamPending;


	// ---- danmaku (fed into the danmaku view by SubtitleUpdater as playback reaches them)
	/** The danmaku of the part, in time order. */
	public List danmakuList = new ArrayList();
	/** Index in danmakuList of the next danmaku to show. */
	public int danmakuIndex;
	public SubtitleUpdater danmakuUpdater;


	// ---- controls (title on top, seek bar and time at the bottom)
	public FrameLayout controlsOverlay;
	public View topBar;
	public View bottomBar;
	public int bottomBarHeight;
	public TextView titleView;
	public TextView timeView;
	/** The buttons of the control row and their cells (a frame holding the icon), in the same order. */
	public final ArrayList controlButtons = new ArrayList();
	public final ArrayList controlButtonViews = new ArrayList();
	public View focusedControl;
	public boolean controlsShown;
	public PlayerTask3 volumeRestoreTask;
	/** Set by the user pausing; a seek does not start a paused video. */
	public boolean playbackPaused;
	/** The next stream loadStream plays starts paused (background audio given back paused), once. */
	public boolean startPaused;
	/** 1 while the player is held in a mode that a seek must not resume (e.g. a choice overlay). */
	public int playerMode;

	// ---- seeking (D-pad steps add up into one seek, applied when the keys rest)
	public boolean userSeeking;
	public float seekTouchX = -1.0F;
	public float seekTouchY = -1.0F;
	public boolean seekActive;
	public long seekDeltaMs;
	public int seekRepeatCount;
	public long seekTargetPositionMs = -1L;
	public long seekBasePositionMs = -1L;
	public PlayerTask3 endSeekTask;


	// ---- like, coin, favourite and follow state of the video (the player's action buttons)
	public boolean liked;
	public int coinCount;
	public boolean favorited;
	public boolean following;
	public boolean likeRequestPending;
	public boolean coinRequestPending;
	public boolean favoriteLoading;
	public boolean followPending;
	/** A like/coin/favourite request of the player is on its way; further presses wait. */
	public boolean actionPending;

	// ---- transfer and reload state
	/** When (elapsed realtime) the stream last delivered data. */
	public long lastTransferTime;
	/** Bytes and requests per host of the stream that plays (TransferStatsListener kind 1). */
	public final java.util.concurrent.ConcurrentHashMap transferStats = new java.util.concurrent.ConcurrentHashMap();
	public boolean transferStalled;
	/** A reload of the local manifest waits for its generation (PlayerTask4 3). */
	public boolean reloadPending;
	/** The reload seeks back to where playback stood. */
	public boolean seekOnLoad;
	/** How often the watcher count of the part is fetched again (ProgressPoller). */
	public final long progressPollMs = 60_000L;
	/** The playback speed before a speed hold, restored when the key is released. */
	public double speedBeforeHold = -1.0;
	public final HashSet shownDanmaku = new HashSet();


	// ---- subtitles (channel 0 the primary line at the bottom, 1 the secondary line above it)
	public final ArrayList subtitleViews = new ArrayList();

	// ---- command danmaku (grade, vote, link cards at their moment of the video)
	/** The command danmaku of the part, in time order, and the next one to come. */
	public List commandDanmaku = new ArrayList();
	public int nextCommandIndex;
	public final HashSet shownCommandIds = new HashSet();
	public final HashSet skippedCommandIds = new HashSet();
	public final HashSet ratedGradeIds = new HashSet();
	public DanmakuCommand activeCommand;
	public boolean commandsBlocked;
	public boolean resumeAfterCommand;
	public PopupWindow speedPopup;
	public PopupWindow qualityPopup;
	public android.app.Dialog activeDialog;
	/** The delay of the periodic refresh (PlayerTickTask of another mode). */
	public long tickIntervalMs = 1000L;


	// ---- keys
	/** The key held down (-1 for none); its long-press action runs once (PlayerTask3 17). */
	public int heldKeyCode = -1;
	public boolean longPressHandled;
	/** The repeat count of the key now pressed (0 for a single press); value rows step faster while it grows. */
	public int keyRepeatCount;
	/** Blocks repeated like/coin/favourite presses until PlayerTask3 10 ends it. */
	public boolean actionCooldown;
	/** Set while the next episode is about to play by itself; clearing it cancels that. */
	public boolean autoNextPending;


	// ---- the D-pad key test of the key settings (PlayerTask3 15 judges it)
	public boolean keyTestRunning;
	public long keyTestStartMs;
	public long keyTestLastMs;
	public final long keyTestMinDurationMs = 3000L;
	public int dpadPressCount;
	public int dpadRepeatCount;
	public int dpadReleaseCount;
	public int dpadRepressCount;
	public int dpadDoubleCount;
	public int dpadMissCount;
	public long lastKeyTimeMs;
	public long avgRepressIntervalMs;
	public int autoRepeatCount;
	public boolean longPressSeen;

	// ---- the key diagnostics overlay (PlayerMenuAction 28 opens it; every key event is counted)
	public TextView keyTestOverlay;
	public int keyTestDownCount;
	public int keyTestUpCount;
	public int keyTestRepeatCount;
	public int keyTestAcceptedCount;
	public int keyTestIgnoredCount;
	public int keyTestDoubleCount;
	public long keyTestFirstDownAt;
	public long keyTestLastDownAt;
	public long keyTestLastUpAt;
	public long keyTestLastAcceptedAt;
	public int keyTestLastKeyCode;
	public boolean keyTestHolding;
	/** Judges the key test once the keys have rested (PlayerTask3 15, re-posted on every key). */
	public final PlayerTask3 keyTestFinishRunnable = new PlayerTask3(this, 15);

	// ---- series intro/outro skip (PlayerTickTask 1)
	public long skipEpId;
	public boolean opSkipDone;
	public boolean edSkipDone;
	public long lastSkipCheckPos = -1L;

	// ---- command cards, danmaku QR input, play-progress curve
	public int gradeStarCount;
	public int attentionFocusIndex;
	public int voteOptionCount;
	/** Commands whose moment has come, waiting for the screen to be free (PlayerTickTask 1 shows one per tick). */
	public final java.util.ArrayDeque pendingCommands = new java.util.ArrayDeque();
	/** The card of the command that shows, and the countdown ring's animator of it. */
	public LinearLayout commandCard;
	public android.animation.ValueAnimator commandTimerAnimator;
	/** The focusable parts of an attention card (like, coin, star, follow) and of a vote card (its options). */
	public List attentionViews = new ArrayList();
	public List voteOptionViews = new ArrayList();
	public int voteFocusIndex;
	/** The grade card that shows, and the star the D-pad stands on (0-based). */
	public LinearLayout gradeCard;
	public int gradeFocusIndex;
	public final Runnable commandDismissTask = this::dismissCommandCard;
	public java.net.ServerSocket danmakuQrServer;
	public volatile boolean danmakuQrServerRunning;
	/** The danmaku page's address (the QR code) carries this as ?t=; the server (WorkerTask 20) serves no request without it. */
	public final String danmakuQrToken = java.util.UUID.randomUUID().toString();
	public boolean pbpLoaded;
	public int pbpValue;
	public int pbpIndex = -1;

	// ---- playlists, related videos, subtitles, layout
	public List titleList = new ArrayList();
	public int episodeIndex;
	/** Id of the latest related-videos request; older answers are dropped. */
	public long currentRequestId;
	public boolean playWhenResolved;
	/** A plug-in resolves the play urls of resolvedSource (TaskRunnable8 26 answers); the last answer and when it came. */
	public boolean resolvingStream;
	public String resolvedSource;
	public String resolvedPrimaryUrl;
	public String resolvedSecondaryUrl;
	public long resolvedAtMs;
	/** The subtitle chosen before an AI dub switched them, or -1. */
	public int savedSubtitleIndex = -1;
	public boolean layoutLocked;
	public boolean overlaysVisible;
	public boolean cdnTestRunning;

	// ---- the stats overlay (stream, decoder, transfer and danmaku figures in the top-left corner)
	/** The danmaku-block plug-in while it is on; its config's renderStats adds the danmaku render figures. */
	public DanmakuBlockPlugin statsOverlay;
	public TextView statsView;
	public boolean statsVisible;
	/** Counts the overlay's openings: a CDN test started under an older one drops its answer. */
	public long statsGeneration;
	/** The CDN urls the last test probed, or null while none (or while one runs). */
	public List cdnTestResult;
	/** The danmaku render line of the overlay (shown / dropped), refreshed by the danmaku ticks. */
	public String renderStatsLine = "";


	// ---- more request and view state read by the player's tasks
	public boolean hintPinned;
	public float lastTouchX;
	public float lastTouchY;
	public boolean relatedLoading;
	/** Where the related list goes on ("" at its end). */
	public String relatedNextOffset = "";
	public long autoplayRequestId;
	public boolean autoplayActive;
	public boolean autoplayStarted;
	/** The qualities the answer of the quality request pendingQualityQn offered. */
	public List availableQualities = new ArrayList();
	public int pendingQualityQn;
	public final HashSet attemptedStreams = new HashSet();
	public final HashSet exhaustedQualities = new HashSet();
	/** The sponsor segments of the part and the one playback is in. */
	public List segmentList = new ArrayList();
	public int segmentIndex;
	public int videoHeight;
	public boolean customPositionMode;
	public int customPositionChannel;
	public int cdnRequestSeq;
	public long videoSessionId;
	public String selectedHost;

	// ---- progress
	public PlayerTickTask progressTick;
	public ProgressBar progressBar;
	public ProgressBar miniProgressBar;
	public long lastProgressTime;
	public final HashSet firedEvents = new HashSet();

	// ---- what plays after the end
	public boolean playlistMode;
	public String returnVideoId;
	public long returnPartId;
	public String prefetchVideoId;
	public NextEpisodeInfo prefetchedNext;
	public boolean prefetching;
	public boolean playWhenPrefetched;
	public boolean prefetchFailed;
	public List episodeList = new ArrayList();
	/** The HTTP source of the AI-dub lookups, made when first needed. */
	public final SafeLazy codecSourceLazy = new SafeLazy(CodecSource::new);

	@Override
	public final void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleUtils2.wrapContext(context));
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
		seasonId = intent.getLongExtra("season_id", 0L);
		sourceToken = intent.getStringExtra("source_token");
		offlineId = intent.getStringExtra("offline_id");
		resumePositionMs = startPositionMs = intent.getLongExtra("position_ms", -1L);
		// Without a start position from the caller, a saved progress of the same part resumes it.
		if (resumePositionMs < 0) {
			SaveResult saved = bvid != null ? AppPrefs.getPlaybackPosition(bvid) : null;
			long savedCid = saved != null ? ((Number) saved.first).longValue() : 0L;
			if (saved != null && currentCid == 0) {
				currentCid = savedCid;
			}
			resumePositionMs = saved != null && savedCid == currentCid ? ((Number) saved.second).longValue() * 1000L : 0L;
		}
		currentQuality = preferredQuality = initialQn = defaultQualityId();
		themeColor = AppPrefs.themeColor();
		// The danmaku-block plug-in, when registered and switched on, tells this screen when its
		// rules change.
		DanmakuBlockPlugin blockPlugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
		if (blockPlugin != null && PluginPrefs.isPluginEnabled(getSharedPreferences("app_prefs", Context.MODE_PRIVATE), "danmaku_block")) {
			blockPlugin.listener = new PlayerCommand(this, 0);
			statsOverlay = blockPlugin;
			// With cloud sync on, the account's cloud rules are fetched (WorkerTask 21) and the danmaku filtered again.
			if (blockPlugin.config.cloudSyncEnabled) {
				executor.execute(new app.core.WorkerTask(blockPlugin, this, 21));
			}
		}

		app.core.SponsorBlockPlugin sponsorPlugin = (app.core.SponsorBlockPlugin) ItemRegistry.instance.findById("sponsor_block");
		if (sponsorPlugin != null && PluginPrefs.isPluginEnabled(getSharedPreferences("app_prefs", Context.MODE_PRIVATE), "sponsor_block")) {
			segmentSettings = sponsorPlugin;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(0xFF000000);
		rootView = root;
		PlayerView video = new PlayerView(this, null);
		video.setUseController(false);
		video.setBackgroundColor(0xFF000000);
		playerView = video;
		root.addView(video, new FrameLayout.LayoutParams(-1, -1));
		danmakuView = new DanmakuView(this);
		// The danmaku mask's frames follow the position of the player (PlayerCommand 13).
		danmakuView.setVideoPositionProvider(new PlayerCommand(this, 13));
		root.addView(danmakuView, new FrameLayout.LayoutParams(-1, -1));
		applyDanmakuPrefs();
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
		for (int channel = 0; channel < 2; channel++) {
			TextView line = new TextView(this);
			line.setTextColor(-1);
			line.setTextSize(2, (float) AppPrefs.getDoublePref(28.0, channel == 0 ? "subtitle_font_size" : "subtitle_font_size_2"));
			line.setGravity(Gravity.CENTER);
			line.setPadding(pad, pad / 4, pad, pad / 4);
			line.setVisibility(View.GONE);
			FrameLayout.LayoutParams lineParams = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			lineParams.bottomMargin = pad * (channel == 0 ? 4 : 8);
			root.addView(line, lineParams);
			subtitleViews.add(new SubtitleView(executor, line, channel));
			updateSubtitlePosition(channel);
			// A custom-placed line is placed again once the screen has its size (and on each layout).
			root.addOnLayoutChangeListener(new app.core.LayoutChangeListener2(this, channel));
		}
		// The primary line is the one the subtitle loads (TaskRunnable 6, AiSubtitleTask) drive.
		subtitleSync = subtitleView(0);
		buildControls(root, pad);
		commentPanel = new CommentPanel(this, root);
		setContentView(root);

		logOverlay().start();
		watchNetwork();
		initPlayer();
		danmakuUpdater = new SubtitleUpdater(this, 100L);
		mainHandler.post(danmakuUpdater);
		mainHandler.postDelayed(new PlayerTickTask(this, 2), tickIntervalMs);
		// An offline copy plays its local files (the download's DASH manifest, else the single
		// file) with no play-URL request; its saved danmaku load on the executor (WorkerTask 14).
		app.core.DownloadEntry offline = offlineId != null ? app.core.OfflineCache.findEntry(this, offlineId) : null;
		if (offline != null) {
			setVideoTitle(offline.title);
			java.io.File mpd = app.core.OfflineCache.mpdFile(this, offline);
			loadStream((mpd.exists() ? mpd : app.core.OfflineCache.videoFile(this, offline)).toURI().toString(), mpd.exists(), null, startPositionMs, null, false, 0L);
			executor.execute(new app.core.WorkerTask(this, offline, 14));
		} else {
			playVideo(currentCid, bvid);
		}
	}

	/** The playback-flow log of this screen. */
	public final LogOverlay logOverlay() {
		return (LogOverlay) logOverlayLazy.getValue();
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
				.setDefaultRequestProperties(headers)
				.setTransferListener(new TransferStatsListener(this, 1));
		DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, streamSources(http));
		dataSourceFactory.setTransferListener(new TransferStatsListener(this, 0));
		int normalization = AppPrefs.getIntPref(AppPrefs.volumeNormalizationKey, 0);
		audioCompressor.mode = normalization == 1 ? ColorMode.STANDARD : normalization == 2 ? ColorMode.HIGH_DYNAMIC : ColorMode.OFF;
		// The audio runs through the volume normalization; the video decoder is a software one
		// while forced software decoding is on.
		SoftwareDecodeRenderersFactory renderers = new SoftwareDecodeRenderersFactory(this, null, audioCompressor, AppPrefs.isForceSoftwareDecode());
		ExoPlayer built = new ExoPlayer.Builder(this, renderers)
				.setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
				.build();
		built.addListener(new PlayerEventDispatcher(built, this, 1));
		built.setPlaybackParameters(new PlaybackParameters((float) playbackSpeed));
		// A player built while audio only is on (one given back by background audio) keeps its video off.
		built.setTrackSelectionParameters(built.getTrackSelectionParameters().buildUpon()
				.setTrackTypeDisabled(androidx.media3.common.C.TRACK_TYPE_VIDEO, audioOnly).build());
		player = built;
		releasing = false;
		firstFrameRendered = false;
		PlayerView view = playerView;
		if (view != null) {
			view.setPlayer(built);
		}
	}

	/**
	 * The sources of the stream's requests over {@code http}: a ranged request for a file the
	 * manifest lists on several lines is fetched in chunks over them (the custom CDN plug-in's
	 * parallel settings), each chunk's URL refreshed from the play-url table; the request moves to
	 * the base host the line fallback chose, and a failing line hands the next requests to another.
	 */
	public final androidx.media3.datasource.DataSource.Factory streamSources(androidx.media3.datasource.DataSource.Factory http) {
		CustomCdnPlugin cdnPlugin = (CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
		CdnConfig cdn = (cdnPlugin != null ? cdnPlugin : new CustomCdnPlugin()).config;
		ParallelConfig parallel = new ParallelConfig(cdn.parallelConnections, cdn.parallelChunkKb > 0 ? cdn.parallelChunkKb * 1024 : -1, true, 2, false, true);
		androidx.media3.datasource.DataSource.Factory perLine = () -> new ResolvingDataSource(http.createDataSource(), new ResolveSpec(this, 1));
		androidx.media3.datasource.DataSource.Factory lines = () -> new ResolvingDataSource(new MultiConnectionDataSource(perLine, parallel,
				new MirrorSelectionFunction(this, cdn.parallelMirrors, new java.util.concurrent.atomic.AtomicBoolean(), seenHostPorts, 1),
				host -> lineStats.computeIfAbsent(host, key -> new ThroughputEstimator()), MultiConnectionDataSource.sharedPool,
				() -> bufferedAheadMs, () -> playbackBytesPerMs, (hostPort, status) -> seenHostPorts.add(hostPort), null,
				MultiConnectionDataSource.sharedExecutor), new ResolveSpec(this, 0));
		return new ChunkLoader(lines, manifestUrls, new PlayerEventHandler(this, 1), 1);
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
			videoUrl = "https://www.bilibili.com/video/" + bvid;
		}
		currentCid = cid;
		long requestId = ++playRequestId;
		// Subtitle and sprite loads of an earlier part compare this token and drop their answers.
		requestToken = requestId;
		streamLoading = true;
		hasStream = false;
		showLoading();
		logOverlay().info("play  ▶ bvid=" + this.bvid + " cid=" + cid + " ep=" + currentEpisodeId + " qn=" + currentQuality);
		danmakuList = new ArrayList();
		danmakuIndex = 0;
		commandDanmaku = new ArrayList();
		nextCommandIndex = 0;
		transferStats.clear();
		shownCommandIds.clear();
		skippedCommandIds.clear();
		executor.execute(new PlayerTask4(this, aid, cid, 2));
		// Without a part, the view of the video names its first part, and playback starts from there.
		if (cid <= 0 && currentEpisodeId <= 0) {
			streamLoading = false;
			return;
		}
		executor.execute(new PlayerLoadTask(null, dubTrack != null, this, requestId, currentQuality, null, resumePositionMs));
		loadDanmaku();
	}

	/** Whether {@code requestId} is still the current play request of a live screen. */
	public final boolean isCurrentRequest(long requestId) {
		return requestId == playRequestId && !destroyed && !isFinishing();
	}

	/**
	 * Looks up the stream of the current part at quality {@code qn}: a series episode through the
	 * series play URL, a video by bvid (or by aid without one). With {@code sourceUrl}, the
	 * progressive play URL is asked for with that page as referer. Null when nothing is found.
	 */
	public static StreamInfo fetchStreamInfo(NativePlayerActivity activity, int qn, Integer fnval, String sourceUrl) {
		String codec = activity.codecChoice != null ? activity.codecChoice : codecFromName(AppPrefs.preferredCodec());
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

	/**
	 * The rows of the volume normalization page: off, standard, high dynamic range; the chosen
	 * mode is marked and choosing a row stores it (PlayerSettingAction 0).
	 */
	public final List buildVolumeNormItems() {
		int current = AppPrefs.getIntPref(AppPrefs.volumeNormalizationKey, 0);
		String[] labels = {getString(R.string.common_off), getString(R.string.player_volume_norm_standard), getString(R.string.player_volume_norm_high_dynamic)};
		ArrayList items = new ArrayList();
		for (int level = 0; level < labels.length; level++) {
			items.add(new CommentItem("volume_norm_" + level, labels[level], null, 0, level == current, null, null, 0, 0, null,
					new PlayerSettingAction(level, 0, this), 4060));
		}
		return items;
	}

	/** The labels of the danmaku quality filter levels (AppPrefs.qualityFilterLevels), in order. */
	public final List qualityFilterLabels() {
		return java.util.Arrays.asList(getString(R.string.danmaku_filter_off),
				getString(R.string.danmaku_filter_tiny),
				getString(R.string.danmaku_filter_light),
				getString(R.string.danmaku_filter_standard),
				getString(R.string.danmaku_filter_strict),
				getString(R.string.danmaku_filter_selected));
	}

	/** Interactive (command) danmaku were switched off: the card that shows goes, and none still to come shows. */
	public final void clearInteractiveDanmaku() {
		pendingCommands.clear();
		dismissCommandCard();
		nextCommandIndex = commandDanmaku.size();
	}

	/** A CDN line probe ended (switched, kept in place, or nothing faster): a new probe may start. */
	public final void onLineProbeFinished() {
		lineProbeRunning = false;
		lineProbing = false;
	}

	/** The favourite state changed: the control row shows it. */
	public final void updateFavoriteUi() {
		refreshControls();
	}

	/** The interactions the user made on this video (like, coin, favourite ...), for the end-of-video bar. */
	public final java.util.EnumSet<InteractionType> recordedInteractions = java.util.EnumSet.noneOf(InteractionType.class);

	public final void recordInteraction(InteractionType type) {
		recordedInteractions.add(type);
	}

	/** The danmaku input line while it is open, else null. */
	public android.widget.EditText inputField;

	/**
	 * Text sent from the phone to be sent at once: the text of the input line goes out as a
	 * danmaku (white, normal size, scrolling) at the current position.
	 */
	public final void onInputUpdated() {
		android.widget.EditText field = inputField;
		String text = field != null ? field.getText().toString().trim() : "";
		if (text.length() == 0 || bvid == null || bvid.length() == 0) {
			return;
		}
		ExoPlayer current = player;
		long progress = current != null ? current.getCurrentPosition() : 0L;
		executor.execute(new app.core.DanmakuSender(currentCid, bvid, text, progress, 0xFFFFFF, 25, 1, this));
	}

	/**
	 * The danmaku input (signed in): a line with the draft not sent yet, whose keyboard action
	 * sends it (onInputUpdated), and the QR of the phone input page, which the page's server
	 * (PlayerTask3 18, started once) answers: its text comes into the line or goes out at once.
	 */
	public final void openDanmakuInput() {
		if (!app.core.DanmakuTools.ensureCanSend(this)) {
			return;
		}
		android.widget.EditText field = new android.widget.EditText(this);
		field.setHint(R.string.player_danmaku_send_hint);
		field.setSingleLine(true);
		field.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_SEND);
		field.setText(danmakuDraft);
		// A hardware enter arrives as a key-up too; only its key-down sends.
		field.setOnEditorActionListener((view, actionId, event) -> {
			if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
				onInputUpdated();
			}
			return true;
		});
		inputField = field;
		danmakuInput = field;
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		box.addView(field);
		String ip = MediaHelper.getLocalIpAddress();
		if (ip != null) {
			android.widget.ImageView qr = new android.widget.ImageView(this);
			qr.setImageBitmap(MediaHelper.renderQrBitmap("http://" + ip + ":9531/danmaku?t=" + danmakuQrToken, (int) (140 * getResources().getDisplayMetrics().density)));
			qr.setContentDescription(getString(R.string.player_danmaku_send_qr_title));
			box.addView(qr);
		}
		if (!danmakuQrServerRunning) {
			danmakuQrServerRunning = true;
			new Thread(new PlayerTask3(this, 18), "DanmakuQrServer").start();
		}
		new android.app.AlertDialog.Builder(this).setTitle(R.string.player_danmaku_send).setView(box)
				.setOnDismissListener(dialog -> danmakuDraft = field.getText().toString()).show();
	}

	/** A new completion action was chosen: the end of this playback runs it even if an end was seen. */
	public final void applyPlaybackCompletionAction() {
		completionHandled = false;
	}

	/** The gain the volume normalization applies now (1 while it is off). */
	public final double volumeNormGain() {
		return audioCompressor.mode == ColorMode.OFF ? 1.0 : Math.pow(10.0, audioCompressor.gainDb / 20.0);
	}

	/** The key of a codec and quality pair in attemptedStreams, e.g. "hevc@80". */
	public static String streamKey(String codecName, int quality) {
		return codecName + "@" + quality;
	}

	/**
	 * After a codec error (PlayerTask 5 mid-stream, 6 before the first frame): looks in the
	 * background for another codec at this quality, or a lower quality, that the device plays
	 * (TrackSelectionTask), and plays it from where the failed one stopped (ApplyStreamSwitch).
	 */
	public final void updateOverlay() {
		StreamInfo stream = streamInfo;
		if (stream == null || destroyed || isFinishing()) {
			return;
		}
		fallbackInProgress = true;
		long position = resumeAtMs > 0 ? resumeAtMs : resumePositionMs;
		executor.execute(new TrackSelectionTask(this, stream, playbackSpeed, false, position, playRequestId));
	}

	/**
	 * Background thread: the stream of the current part at quality {@code qn} in the codec family
	 * {@code codec} (null: any), asked the way fetchStreamInfo asks; null when there is none.
	 */
	public final StreamInfo findStream(int qn, Page codec) {
		String codecName = codec != null ? codec.codecName : null;
		if (currentEpisodeId > 0) {
			return BilibiliApi.getPgcPlayUrl(currentEpisodeId, qn, codecName, null, seasonType, useAppApi);
		}
		if (bvid != null && bvid.length() > 0) {
			return BilibiliApi.getBvidPlayUrl(BilibiliApi.INSTANCE, bvid, currentCid, qn, codecName, null, 0);
		}
		return BilibiliApi.getAidPlayUrl(BilibiliApi.INSTANCE, aid, qn, codecName, null, null, useAppApi, 0);
	}

	/**
	 * Whether the device has a decoder for the stream's video at its size and frame rate (times the
	 * playback speed {@code rate}); a codec family the app doesn't know is left to the player.
	 */
	public final boolean isPlayable(StreamInfo stream, double rate) {
		Page family = codecFromName(canonicalCodec(stream.codecs));
		if (family == null || family == Page.AUTO || stream.width <= 0 || stream.height <= 0) {
			return true;
		}
		double fps = 0;
		try {
			fps = Double.parseDouble(stream.frameRate);
		} catch (Exception ignored) {
			fps = 0;
		}
		return BilibiliApi.isCodecSupported(stream.width, stream.height, family.mimeType, fps * (rate > 0 ? rate : 1.0));
	}

	/**
	 * Background thread: the AI dub track of {@code stream} in the language of the dub that plays
	 * (only while a dub plays, or always with {@code forceReselect}), or null.
	 */
	public final DubAudioTrack resolveDubTrack(StreamInfo stream, boolean forceReselect) {
		DubAudioTrack current = dubTrack;
		if (current == null || (!forceReselect && dubState != LoadState.ON)) {
			return null;
		}
		for (Object item : stream.dubTracks) {
			app.core.AudioTrack2 track = (app.core.AudioTrack2) item;
			if (current.language != null && current.language.equals(track.language)) {
				try {
					app.core.AiDubResult result = app.core.DrawableUtil.fetchDubAudio((app.core.CodecSource) codecSourceLazy.getValue(), aid, bvid, currentCid, stream.quality, track.language, 0);
					return result != null ? result.selectedTrack : null;
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	// ---- AI dub switching (SourceLoader looks the dub up, AiSubtitleTask applies the answer)
	/** The dub language a switch asked for whose answer is still awaited, or null. */
	public app.core.AudioTrack2 pendingDub;

	/** The AI-dub page of the side panel, while it is open, shows the dub state again. */
	public final void refreshDubState() {
		CommentPanel panel = commentPanel;
		if (panel != null && panel.isShowing() && "ai_dub".equals(panel.currentTag)) {
			panel.setItems(buildAiDubItems());
		}
	}

	/** The audio-track rows of the side panel, while they show, mark the track that plays now. */
	public final void refreshAudioTracks() {
		CommentPanel panel = commentPanel;
		if (panel != null && panel.isShowing() && !panel.items.isEmpty() && panel.items.get(0) instanceof CommentItem
				&& String.valueOf(((CommentItem) panel.items.get(0)).id).startsWith("audio_")) {
			panel.setItems(buildAudioTrackMenu());
		}
	}

	/** Plays the current part again with the dub that is set (dubTrack), from {@code positionMs}. */
	public final void reloadDubAt(long positionMs) {
		resumePositionMs = positionMs;
		long requestId = ++playRequestId;
		streamLoading = true;
		showLoading();
		logOverlay().info("dub  ▶ reload at " + positionMs + " ms");
		executor.execute(new PlayerLoadTask(null, dubTrack != null, this, requestId, currentQuality, null, positionMs));
	}

	/** The codec family of the API codec name {@code name} ("avc", "hevc", "av1"), or null. */
	public static Page codecFromName(String name) {
		for (Page page : Page.values()) {
			if (page.codecName != null && page.codecName.equals(name)) {
				return page;
			}
		}
		return null;
	}

	/** The DASH answer the custom CDN plug-in's host was last put into (each answer takes it once). */
	public org.json.JSONObject cdnAppliedDash;

	/** The DASH manifest of a resolved stream, served to the player at /video.mpd. */
	public final String buildDashUrl(StreamInfo stream) {
		if (stream.dash != cdnAppliedDash) {
			cdnAppliedDash = stream.dash;
			applyCustomCdn(stream.dash);
		}
		String codecPrefix = stream.codecs.indexOf('.') > 0 ? stream.codecs.substring(0, stream.codecs.indexOf('.')) : stream.codecs;
		manifestUrls.putLines(stream.dash);
		return MediaHelper.buildDashManifestWithDefaults(stream.dash, Integer.valueOf(stream.quality), codecPrefix, stream.audioId > 0 ? Integer.valueOf(stream.audioId) : null, stream.extraInfo, 0);
	}

	/**
	 * The custom CDN plug-in, switched on: PCDN lines go behind the others unless allowed, and its
	 * host replaces every host of each entry (full override) or comes first, the site's hosts
	 * kept behind it as backups.
	 */
	public final void applyCustomCdn(org.json.JSONObject dash) {
		CustomCdnPlugin plugin = (CustomCdnPlugin) ItemRegistry.instance.findById("custom_cdn");
		if (plugin == null || !PluginPrefs.isPluginEnabled(getSharedPreferences("app_prefs", Context.MODE_PRIVATE), "custom_cdn")) {
			return;
		}
		CdnConfig cdn = plugin.config;
		app.core.HostOverride override = cdn.host.length() > 0 ? new app.core.HostOverride(cdn.host, cdn.fullOverride) : null;
		for (Object entry : StreamUrls.dashEntries(dash)) {
			if (!cdn.allowPcdn) {
				StreamUrls.demotePcdnUrls((org.json.JSONObject) entry, "cdn");
			}
			if (override != null) {
				StreamUrls.rewriteHost((org.json.JSONObject) entry, override.host, override.fullOverride);
			}
		}
		if (override != null) {
			Log.w("StreamUrlRewriter", "SR custom CDN " + override);
		}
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
		if (!firstFrameRendered) {
			armFirstFrameFallback();
		}
		urlRefreshing = false;
		StreamInfo stream = streamInfo;
		if (stream != null && stream.url.length() > 0) {
			setDeadline(MediaUtils.parseDeadline(stream.url));
		}
		completionHandled = false;
		current.prepare();
		playbackPaused = startPaused;
		current.setPlayWhenReady(!startPaused);
		startPaused = false;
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
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		activeToast = toast;
		toast.show();
	}

	public final void togglePlayPause() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		if (current.getPlayWhenReady() && current.getPlaybackState() != ExoPlayer.STATE_ENDED) {
			pausePlayback();
		} else {
			if (current.getPlaybackState() == ExoPlayer.STATE_ENDED) {
				current.seekTo(0L);
				seekDanmaku(0.0);
				playbackEnded = false;
			}
			resumePlayback();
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
		playbackSpeed = speed;
		ExoPlayer current = player;
		if (current != null) {
			current.setPlaybackParameters(new PlaybackParameters((float) speed));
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
	 * Player keys: centre/enter/space and media play-pause toggle playback, the media seek keys step
	 * the seek, media next/previous play the next/previous video, back hides shown controls before it
	 * leaves. With the controls hidden, up, down, left and right run the actions of the remote key
	 * settings and a held OK, up or down its long-press action (remoteKeyAction); with them shown,
	 * left/right step the seek and up shows them. Menu runs its set action (9: the key goes on). An
	 * open side panel gets every key first, gamepad buttons are mapped before anything.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (GamepadInput.handleKeyEvent(this, event)) {
			return true;
		}
		if (keyTestRunning && recordKeyTest(event)) {
			return true;
		}
		keyRepeatCount = event.getRepeatCount();
		// An open side panel takes every key first.
		CommentPanel panel = commentPanel;
		if (panel != null && panel.dispatchKey(event)) {
			return true;
		}
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == heldKeyCode) {
			// The release of a remote key: the press waiting for it runs unless the key was held.
			if (AppPrefs.getIntPref("dpad_repress_mode", 1) == 2) {
				if (longPressHandled) {
					mainHandler.postDelayed(speedHoldEndRunnable, AppPrefs.dpadRepressDebounceMs());
				}
				return super.dispatchKeyEvent(event);
			}
			boolean waiting = remoteKeyAction(heldKeyCode, true) != 9;
			if (!cancelLongPress() && waiting) {
				runRemotePress(remoteKeyAction(event.getKeyCode(), false));
			}
			return true;
		}
		if (event.getAction() != KeyEvent.ACTION_DOWN) {
			return super.dispatchKeyEvent(event);
		}
		if (customPositionMode && onCustomPositionKey(event.getKeyCode())) {
			return true;
		}
		if (onCommandCardKey(event)) {
			return true;
		}
		if (onChoiceKey(event)) {
			return true;
		}
		// The related row, while it shows, keeps the D-pad on its cards; back closes it.
		View related = relatedPanel;
		if (related != null && related.getVisibility() == View.VISIBLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				hideRelated();
				return true;
			}
			return super.dispatchKeyEvent(event);
		}
		// With focus on the control row, the D-pad moves along it and the centre presses the button;
		// up leaves the row.
		if (isControlFocused()) {
			cancelHideTimer();
			scheduleHideControls();
			View focus = getCurrentFocus();
			// The interaction entries lie under the control row: down goes to them, up comes back.
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && interactionViews.contains(focus)) {
				((View) controlButtonViews.get(0)).requestFocus();
				return true;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				focus.clearFocus();
				return true;
			}
			if (event.getKeyCode() != KeyEvent.KEYCODE_DPAD_DOWN) {
				return super.dispatchKeyEvent(event);
			}
			if (!interactionViews.contains(focus) && !interactionViews.isEmpty()) {
				((View) interactionViews.get(0)).requestFocus();
			}
			return true;
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && controlsShown && !controlButtonViews.isEmpty()) {
			((View) controlButtonViews.get(0)).requestFocus();
			return true;
		}
		// OK while the segment Skip button shows skips the segment, as its click does.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && skipButton != null && skipButton.getVisibility() == View.VISIBLE) {
			skipCurrentSegment();
			return true;
		}
		int code = event.getKeyCode();
		// In the re-press mode a press of a key with a long-press action within the debounce of its last is a hold, the controls shown or not.
		boolean repress = AppPrefs.getIntPref("dpad_repress_mode", 1) == 2;
		boolean repressed = repress && code == repressKeyCode && event.getEventTime() - repressAt < AppPrefs.dpadRepressDebounceMs() && remoteKeyAction(code, true) != 9;
		int press = controlsShown && code != KeyEvent.KEYCODE_MENU && !repressed ? -2 : remoteKeyAction(code, false);
		if (press == 9 && code == KeyEvent.KEYCODE_MENU) {
			return super.dispatchKeyEvent(event);
		}
		if (press != -2) {
			// A hold: the key's repeat, or in the re-press mode a press of it within the debounce of the last.
			int hold = remoteKeyAction(code, true);
			boolean held = event.getRepeatCount() > 0 || repressed;
			if (event.getRepeatCount() == 0) {
				repressKeyCode = code;
				repressAt = event.getEventTime();
			}
			if (!held) {
				heldKeyCode = code;
				longPressHandled = false;
				if (hold != 9) {
					// The press runs at the release (in the re-press mode after the debounce), unless the key is held first.
					if (repress) {
						repressPress = press;
						mainHandler.postDelayed(repressPressRunnable, AppPrefs.dpadRepressDebounceMs());
					}
					return true;
				}
			} else if (hold != 9) {
				mainHandler.removeCallbacks(speedHoldEndRunnable);
				mainHandler.removeCallbacks(repressPressRunnable);
				if (!longPressHandled) {
					longPressHandled = true;
					performKeyAction(hold, true);
				}
				return true;
			} else if (press != 13 && press != 14) {
				// A held key repeats only a seek.
				return true;
			}
			runRemotePress(press);
			return true;
		}
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_SPACE:
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
				if (event.getRepeatCount() > 0) {
					return true;
				}
				togglePlayPause();
				showControls();
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				resumePlayback();
				return true;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				pausePlayback();
				showControls();
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
				seekStep(false);
				return true;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				seekStep(true);
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				showControls();
				return true;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				if (event.getRepeatCount() == 0) {
					playNext();
				}
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				if (event.getRepeatCount() == 0) {
					playPrevious();
				}
				return true;
			case KeyEvent.KEYCODE_BACK:
				if (controlsShown) {
					hideControls();
					return true;
				}
				return super.dispatchKeyEvent(event);
			default:
				return super.dispatchKeyEvent(event);
		}
	}

	/** The last press of a remote key and when it came: in the re-press mode a press of the same key within the debounce is a hold. */
	public int repressKeyCode;
	public long repressAt;
	/** In the re-press mode a hold's speed-up ends when no press follows within the debounce. */
	public final Runnable speedHoldEndRunnable = this::stopSpeedHold;
	/** In the re-press mode a press of a key with a long-press action waits the debounce for a re-press before it runs. */
	public int repressPress;
	public final Runnable repressPressRunnable = () -> runRemotePress(repressPress);

	/**
	 * The action of the remote key settings for a press ({@code held} false) or a hold of
	 * {@code keyCode}: OK presses play or pause (-1), its hold runs "Long press OK"; up, down, left,
	 * right and menu run theirs (up and down held their long-press ones). 9 is none; -2 for a key
	 * without a setting.
	 */
	public final int remoteKeyAction(int keyCode, boolean held) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return held ? AppPrefs.longPressAction() : -1;
			case KeyEvent.KEYCODE_DPAD_UP:
				return held ? AppPrefs.getIntPref("long_press_up_action", 9) : AppPrefs.getIntPref("dpad_up_action", 1);
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return held ? AppPrefs.getIntPref("long_press_down_action", 9) : AppPrefs.getIntPref("dpad_down_action", 0);
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return held ? 9 : AppPrefs.getIntPref("dpad_left_action", 13);
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return held ? 9 : AppPrefs.getIntPref("dpad_right_action", 14);
			case KeyEvent.KEYCODE_MENU:
				return held ? 9 : AppPrefs.playerMenuKeyAction();
			default:
				return -2;
		}
	}

	/** Runs a remote key's press action (remoteKeyAction): -1 plays or pauses and shows the controls. */
	public final void runRemotePress(int action) {
		if (action == -1) {
			togglePlayPause();
			showControls();
			return;
		}
		performKeyAction(action, false);
	}

	/** Leaving the screen pauses the video and stores where it stands. */
	@Override
	public final void onPause() {
		super.onPause();
		if (handOffAudio()) {
			return;
		}
		ExoPlayer current = player;
		if (current != null) {
			if (!completionHandled) {
				saveWatchProgress();
			}
			current.pause();
		}
	}

	/** Coming back plays on, unless the user had paused. */
	@Override
	public final void onResume() {
		super.onResume();
		instanceRef = new WeakReference<>(this);
		takeBackAudio();
		ExoPlayer current = player;
		if (current != null && !playbackPaused && hasStream && !playbackEnded) {
			current.play();
		}
	}

	@Override
	public final void onDestroy() {
		destroyed = true;
		unwatchNetwork();
		if (!completionHandled) {
			saveWatchProgress();
		}
		mainHandler.removeCallbacksAndMessages(null);
		danmakuQrServerRunning = false;
		java.net.ServerSocket qrServer = danmakuQrServer;
		if (qrServer != null) {
			try {
				qrServer.close();
			} catch (java.io.IOException ignored) {
				// already closed
			}
		}
		if (BackgroundAudioService.instance != null && BackgroundAudioService.instance.player == player) {
			// The background audio service plays it on and releases it itself.
			player = null;
		}
		releasePlayer();
		executor.shutdownNow();
		// The manifest of this screen's stream goes with it, unless a newer player screen took over.
		if (instanceRef.get() == this) {
			instanceRef = new WeakReference<>(null);
			LocalProxy.reset();
		}
		super.onDestroy();
	}

	/** Whether the first frame of the current stream is on the screen; arms the fallback when not. */
	public final void armFirstFrameFallback() {
		fallbackArmed = true;
		fallbackDeadline = System.currentTimeMillis() + 15000L;
		fallbackReason = FallbackReason.CODEC;
	}

	/** The first frame arrived, or the fallback gave up: the 3 s watchdog and the mute are off. */
	public final void cancelFirstFrameTimeout() {
		fallbackArmed = false;
		PlayerTask3 task = readyMuteTask;
		if (task != null) {
			mainHandler.removeCallbacks(task);
			readyMuteTask = null;
		}
	}

	/**
	 * Drops the player without the position bookkeeping of {@link #releasePlayer}: a rebuild after a
	 * decoder failure, whose delayed step seeks back itself.
	 */
	public final void teardownPlayer() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		releasing = true;
		PlayerView view = playerView;
		if (view != null) {
			view.setPlayer(null);
		}
		current.release();
		player = null;
		releasing = false;
	}

	/** Builds a new player and plays the last stream again from resumePositionMs. */
	public final void restartPlayback() {
		initPlayer();
		armFirstFrameFallback();
		loadStream(lastPlayUrl, lastPlayFlag, lastPlayExtra, resumePositionMs, lastPlayOptions, false, 0L);
	}

	/** Plays the same stream again after a network error, from where it stopped. */
	public final void reconnect(String reason) {
		// Without a network the stream waits until one is back (PlayerTask3 21 then retries it).
		if (!isNetworkAvailable()) {
			pendingSource = lastPlayUrl;
			logOverlay().warn("reconnect  ⏸ no network, waiting: " + reason);
			showBanner(getString(R.string.player_banner_network_reconnecting));
			return;
		}
		reconnectCount++;
		ExoPlayer current = player;
		long position = current != null ? current.getCurrentPosition() : resumePositionMs;
		logOverlay().warn("reconnect  " + reconnectCount + "/" + maxReconnects + " " + reason + " @" + position + "ms");
		showBanner(getString(R.string.player_banner_network_reconnecting));
		loadStream(lastPlayUrl, lastPlayFlag, lastPlayExtra, position, lastPlayOptions, false, 0L);
	}

	/** The position and state of the player now, for the seek report. */
	public static PlaybackSnapshot snapshotOf(ExoPlayer player) {
		NativePlayerActivity activity = instanceRef.get();
		return new PlaybackSnapshot(player.getCurrentPosition(), player.isPlaying(), activity != null ? activity.bvid : null,
				activity != null ? activity.currentCid : 0L, activity != null ? activity.currentEpisodeId : 0L, false);
	}

	/** The history/heartbeat reporter of this screen, made on first use. */
	public final PlaybackReporter playbackReporter() {
		return (PlaybackReporter) playbackReporterLazy.getValue();
	}

	/** Cancels the repeating playback tick. */
	public final void cancelProgressTick() {
		PlayerTickTask tick = progressTick;
		if (tick != null) {
			mainHandler.removeCallbacks(tick);
			progressTick = null;
		}
	}

	/** Keeps the screen on only while a video plays. */
	public final void syncScreenState() {
		ExoPlayer current = player;
		if (current != null && current.isPlaying()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/** Playing again after the end (a seek back, a replay) makes the saves store the position again. */
	public final void onPlayingStarted() {
		completionHandled = false;
		lastProgressTime = System.currentTimeMillis();
		hideLoading();
	}

	/** Heartbeats run while the video plays. */
	public final void startPlayingTimers() {
		if (!reportingDisabled) {
			playbackReporter().start();
		}
	}

	/** Once the video played to its end, its stop leaves the end's report (-1) standing. */
	public final void onPlayingStopped() {
		if (!completionHandled) {
			saveWatchProgress();
		}
	}

	public final void stopPlayingTimers() {
		if (playbackReporterLazy._value != MediaHelper.UNINITIALIZED_VALUE) {
			playbackReporter().pauseTimer();
		}
	}

	/** Moves the progress bars to {@code positionMs}. */
	public final void updatePosition(long positionMs) {
		lastProgressTime = System.currentTimeMillis();
		ProgressBar bar = progressBar;
		if (bar != null) {
			bar.setProgress((int) positionMs);
		}
		ProgressBar mini = miniProgressBar;
		if (mini != null) {
			mini.setProgress((int) positionMs);
		}
	}

	/**
	 * Stores where playback of this part stands, so that opening the video again resumes it; not while
	 * the next part loads (the ended player's stop comes after playVideo switched the ids).
	 */
	public final void saveWatchProgress() {
		if (player != null && hasStream && !reportingDisabled) {
			playbackReporter().reportProgress(0, false);
		}
	}

	/** The video ended: nothing to resume any more. */
	public final void clearResumeState() {
		resumePositionMs = 0L;
		if (bvid != null) {
			AppPrefs.clearSavedProgress(bvid);
		}
	}

	/**
	 * Playback of this video is over: the player stops and the last report goes out, the end's once it
	 * played to its end, else where it was left (as leaving the screen does), before the ids switch.
	 */
	public final void stopPlayback() {
		ExoPlayer current = player;
		if (!completionHandled) {
			saveWatchProgress();
		}
		if (current != null) {
			current.stop();
		}
		cancelProgressTick();
		if (completionHandled && playbackReporterLazy._value != MediaHelper.UNINITIALIZED_VALUE) {
			playbackReporter().reportEnd();
		}
	}

	/** Leaves the player screen. */
	public final void exitPlayer() {
		finish();
	}

	/** The next part of the video, or the next episode of the series, or null at the last one. */
	public final NextEpisodeInfo nextEpisode() {
		List list = episodeList;
		for (int i = 0; i < list.size() - 1; i++) {
			NextEpisodeInfo item = (NextEpisodeInfo) list.get(i);
			boolean current = currentEpisodeId > 0 ? item.epId == currentEpisodeId : item.cid == currentCid;
			if (current) {
				return (NextEpisodeInfo) list.get(i + 1);
			}
		}
		// After the last part of a video of a collection comes the collection's next video.
		return collectionVideo(1);
	}

	/** The video {@code step} places from this one in its collection (the Episodes panel's order), or null. */
	public final NextEpisodeInfo collectionVideo(int step) {
		List videos = collectionVideos();
		for (int i = 0; i < videos.size(); i++) {
			if (((app.core.Credit) videos.get(i)).bvid.equals(bvid) && i + step >= 0 && i + step < videos.size()) {
				app.core.Credit video = (app.core.Credit) videos.get(i + step);
				return new NextEpisodeInfo(video.bvid, video.cid, video.title, video.arcInfo.picUrl);
			}
		}
		return null;
	}

	/** The videos of the collection this video belongs to, in the Episodes panel's order; empty for other videos. */
	public final List collectionVideos() {
		ArrayList videos = new ArrayList();
		VideoInfo info = videoInfo;
		if (currentEpisodeId <= 0 && info != null && info.ugcSeason != null) {
			for (Object section : info.ugcSeason.sections) {
				videos.addAll(((app.core.UgcSection) section).episodes);
			}
		}
		return videos;
	}

	/** Plays {@code next} in this screen; {@code keepReturn} keeps the video the run started from. */
	public final void playEpisode(NextEpisodeInfo next, boolean keepReturn) {
		if (!keepReturn) {
			returnVideoId = null;
		}
		if (next.epId > 0) {
			currentEpisodeId = next.epId;
		}
		resumePositionMs = 0L;
		completionHandled = false;
		playVideo(next.cid, next.bvid);
	}

	public final void playPrefetched(NextEpisodeInfo next) {
		prefetchedNext = null;
		prefetchVideoId = null;
		playEpisode(next, false);
	}

	public final void showNoNextEpisode() {
		showBanner(getString(R.string.player_toast_no_next_episode));
	}

	/** The player went back to the start for another pass (loop mode). */
	public final void resetForLoop() {
		resumePositionMs = 0L;
		seeked = false;
		if (playbackReporterLazy._value != MediaHelper.UNINITIALIZED_VALUE) {
			playbackReporter().reset();
		}
	}

	public final void setPlayedRatio(double ratio) {
		ProgressBar bar = progressBar;
		if (bar != null) {
			bar.setProgress((int) (bar.getMax() * ratio));
		}
	}

	public final void setBufferedRatio(double ratio) {
		ProgressBar bar = progressBar;
		if (bar != null) {
			bar.setSecondaryProgress((int) (bar.getMax() * ratio));
		}
	}

	/** The banner over the picture that the player's hints go to, made on first use. */
	public final void ensureHintBanner() {
		if (hintBanner == null && rootView != null) {
			hintBanner = new BannerView(this);
			rootView.addView(hintBanner, bannerParams());
		}
	}

	/** Where a banner sits over the picture: centred at the top, 24 dp down. */
	public final FrameLayout.LayoutParams bannerParams() {
		return LayoutParamsFactory.createLayoutParams(this);
	}

	/** How long the skip prompt counts down before the player jumps over an opening or ending. */
	public static final long SKIP_DELAY_MS = 5000L;

	/**
	 * The opening/ending skip of a series episode for the range [startMs, endMs]: inside it the
	 * prompt ({@code countdownRes}, with the seconds left) counts down and then the player jumps to
	 * endMs and the range is marked done through {@code setDone}. A range already done
	 * ({@code done}), or one the user seeked into, skips nothing. True while the prompt shows.
	 */
	public final boolean handleSkipRange(long posMs, long prevMs, boolean isSeek, long startMs, long endMs, int countdownRes,
			app.core.ItemSource done, app.core.ValueTransform setDone) {
		if (endMs <= startMs || posMs < startMs || posMs >= endMs) {
			return false;
		}
		if (Boolean.TRUE.equals(done.invoke())) {
			return false;
		}
		if (isSeek && prevMs >= 0) {
			// A seek into the range is the user's choice: the range is left alone.
			setDone.invoke(Boolean.TRUE);
			return false;
		}
		long left = startMs + SKIP_DELAY_MS - posMs;
		if (left <= 0) {
			setDone.invoke(Boolean.TRUE);
			hideSkipPrompt();
			ExoPlayer current = player;
			if (current != null) {
				current.seekTo(endMs);
			}
			return true;
		}
		if (skipPrompt == null && rootView != null) {
			TextView prompt = new TextView(this);
			prompt.setTextColor(0xFFFFFFFF);
			prompt.setBackgroundColor(0xB3000000);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			prompt.setPadding(pad, pad / 2, pad, pad / 2);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.END);
			params.bottomMargin = pad * 6;
			params.setMarginEnd(pad * 2);
			rootView.addView(prompt, params);
			skipPrompt = prompt;
		}
		TextView prompt = skipPrompt;
		if (prompt != null) {
			prompt.setText(getString(countdownRes, Integer.valueOf((int) ((left + 999) / 1000))));
			prompt.setVisibility(View.VISIBLE);
		}
		return true;
	}

	/** Hides the opening/ending skip prompt. */
	public final void hideSkipPrompt() {
		TextView prompt = skipPrompt;
		if (prompt != null) {
			prompt.setVisibility(View.GONE);
		}
	}

	/** Tells that the stream plays below the quality asked for. */
	public final void showQualityBanner(String message) {
		ensureHintBanner();
		BannerView banner = hintBanner;
		if (banner != null) {
			banner.setVisibility(View.VISIBLE);
			banner.showText(message);
		}
	}

	/** Polls again in 2 s whether the buffering player still makes no progress. */
	public final void rescheduleStallCheck() {
		cancelStallCheck();
		PlayerTask5 check = new PlayerTask5(this, System.currentTimeMillis(), 9);
		stallCheck = check;
		mainHandler.postDelayed(check, 2000L);
	}

	public final void cancelStallCheck() {
		PlayerTask5 check = stallCheck;
		if (check != null) {
			mainHandler.removeCallbacks(check);
			stallCheck = null;
		}
	}

	/** The player has buffered without progress for a whole check: the stream is loaded again. */
	public final void handleStall(String reason) {
		logOverlay().warn("stall  " + reason);
		stallCount = 0;
		if (reconnectCount < maxReconnects) {
			reconnect(reason);
		} else {
			rescheduleStallCheck();
		}
	}

	/** The local manifest went to the player: the manifest server must answer it. */
	public final void onLocalStreamStarted() {
		dashServer().markActive();
		hasStream = true;
	}

	/** The url the player reads its video from: the stream's own url (the local manifest points at it). */
	public final String getCurrentStreamUrl() {
		StreamInfo stream = streamInfo;
		return stream != null ? stream.url : lastPlayUrl;
	}

	/** Where a new stream starts: the saved position while it lies inside the stream, else 0. */
	public final long resolveResumePosition(StreamInfo stream, long positionMs) {
		long duration = stream != null ? stream.durationMs : 0L;
		if (positionMs <= 0 || duration > 0 && positionMs >= duration - 5000L) {
			return 0L;
		}
		return positionMs;
	}

	/** Plays the current stream with audio track {@code audioId} instead, from where it is. */
	public final void switchAudio(int audioId) {
		StreamInfo stream = streamInfo;
		if (stream == null || stream.dash == null) {
			return;
		}
		stream.audioId = stream.audioQualityId = audioId;
		LocalProxy.mpdContent = buildDashUrl(stream);
		ExoPlayer current = player;
		long position = current != null ? current.getCurrentPosition() : resumePositionMs;
		loadStream("http://127.0.0.1:" + LocalProxy.port + "/video.mpd", true, null, position, null, false, 0L);
	}

	/**
	 * Moves every DASH entry of the current stream onto the CDN host {@code authority} (the old
	 * primary becomes the first backup) and plays the rebuilt manifest from where it is; with
	 * {@code rebuild} the player is made anew first.
	 */
	public final void switchCdnLine(String authority, boolean rebuild) {
		StreamInfo stream = streamInfo;
		if (stream == null || stream.dash == null) {
			reportNoCdnSwitch(this, "无 dashData");
			return;
		}
		StreamUrls.rewriteAllHosts(stream.dash, authority);
		LocalProxy.mpdContent = buildDashUrl(stream);
		ExoPlayer current = player;
		long position = current != null ? current.getCurrentPosition() : resumePositionMs;
		if (rebuild) {
			teardownPlayer();
			firstFrameRendered = false;
		}
		loadStream("http://127.0.0.1:" + LocalProxy.port + "/video.mpd", true, null, position, null, false, 0L);
	}

	/** Index of the codec family of {@code codecs} (e.g. "hev1.1.6...") in {@code codecList}, or -1. */
	public static int indexOfCodec(String codecs, List codecList) {
		String family = canonicalCodec(codecs);
		for (int i = 0; i < codecList.size(); i++) {
			if (family.equals(canonicalCodec(String.valueOf(codecList.get(i))))) {
				return i;
			}
		}
		return -1;
	}

	/** "avc", "hevc" or "av1" for a codec string or name, else the string itself. */
	public static String canonicalCodec(String codec) {
		String c = codec == null ? "" : codec.toLowerCase(Locale.ROOT);
		if (c.startsWith("avc") || c.equals("h264")) {
			return "avc";
		}
		if (c.startsWith("hev") || c.startsWith("hvc") || c.equals("h265")) {
			return "hevc";
		}
		if (c.startsWith("av01") || c.equals("av1")) {
			return "av1";
		}
		return c;
	}

	/** After every player state change: the loading spinner follows buffering. */
	public final void syncPlayerUi() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		if (current.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
			showLoading();
		} else {
			hideLoading();
		}
	}

	/** Shows a pause mark while the player is paused by the user, and takes it away on play. */
	public final void syncPlayingIndicator() {
		ExoPlayer current = player;
		TextView hint = hintView;
		if (current == null || hint == null) {
			return;
		}
		setControlIcon(0, current.getPlayWhenReady() ? R.drawable.ic_pause : R.drawable.ic_play);
		if (!current.getPlayWhenReady() && current.getPlaybackState() == ExoPlayer.STATE_READY) {
			mainHandler.removeCallbacks(hideBannerTask);
			hint.setText("❚❚");
			hint.setVisibility(View.VISIBLE);
		} else if ("❚❚".contentEquals(hint.getText())) {
			hint.setVisibility(View.GONE);
		}
	}

	/** Keeps the danmaku in step with playing. */
	public final void afterPlayingChanged() {
		ExoPlayer current = player;
		if (current != null && current.isPlaying()) {
			rescheduleStallCheck();
		} else {
			cancelStallCheck();
		}
	}

	/** The tracks of the stream changed: the codec and quality that play are recorded. */
	public final void onTracksUpdated(ExoPlayer source) {
		androidx.media3.common.Format format = source.getVideoFormat();
		if (format != null) {
			codecIndex = Math.max(0, indexOfCodec(format.codecs, codecList));
			if (format.width > 0 && format.height > 0) {
				aspectRatio = format.width * format.pixelWidthHeightRatio / format.height;
			}
			logOverlay().info("tracks  " + format.codecs + " " + format.width + "x" + format.height);
		}
	}

	/** The info line of the loaded video (quality and codec). */
	public final void updateInfoPanel() {
		StreamInfo stream = streamInfo;
		if (stream != null) {
			logOverlay().info("info  qn=" + stream.quality + " " + stream.codecName + " " + stream.width + "x" + stream.height);
		}
	}

	/** On ready: a start position that could not be applied before the stream was ready is applied now. */
	public final void onReadyRestore() {
		ExoPlayer current = player;
		if (!resumeDone && resumeAtMs > 0 && current != null) {
			current.seekTo(resumeAtMs);
		}
		resumeDone = true;
	}

	/** On ready: the quality and codec lists of the stream are known. */
	public final void onReadyTracks() {
		StreamInfo stream = streamInfo;
		if (stream == null) {
			return;
		}
		qualityList = stream.availableQualities;
		qualityIndex = Math.max(0, qualityList.indexOf(Integer.valueOf(stream.quality)));
		if (stream.qualities.isEmpty()) {
			org.json.JSONArray labels = stream.json != null ? stream.json.optJSONArray("accept_description") : null;
			for (int i = 0; i < qualityList.size(); i++) {
				int qn = ((Number) qualityList.get(i)).intValue();
				String label = labels != null && i < labels.length() ? labels.optString(i) : String.valueOf(qn);
				// Qualities above 1080P (qn 80) are for VIP accounts.
				stream.qualities.add(new VideoQuality(qn, label, qn > 80));
			}
		}
	}

	/** On ready: the loading state ends. */
	public final void onReadyUi() {
		hideLoading();
		streamLoading = false;
	}

	/** Closes the panels and banners over the picture. */
	public final void dismissOverlays() {
		TextView hint = hintView;
		if (hint != null) {
			hint.setVisibility(View.GONE);
		}
		BannerView banner = hintBanner;
		if (banner != null) {
			banner.setVisibility(View.GONE);
		}
	}

	/** The video ended with nothing to play next: the end message stays on the screen. */
	public final void showCompletionOverlay() {
		playbackEnded = true;
		TextView error = errorView;
		if (error != null) {
			error.setText(getString(R.string.player_playback_ended));
			error.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The row of related videos over the bottom of the player (the end of a video, or the related
	 * key): the panel is made on first use, the videos are loaded on the executor and PlayerTask7 4
	 * builds their cards while this is still the latest request (currentRequestId).
	 */
	public final void showRelated() {
		logOverlay().info("end  related");
		FrameLayout root = rootView;
		if (root == null) {
			return;
		}
		if (relatedPanel == null) {
			float density = getResources().getDisplayMetrics().density;
			int pad = (int) (12 * density);
			android.widget.HorizontalScrollView scroll = new android.widget.HorizontalScrollView(this);
			scroll.setHorizontalScrollBarEnabled(false);
			scroll.setClipChildren(false);
			scroll.setClipToPadding(false);
			scroll.setPadding(pad, pad, pad, pad);
			scroll.setBackgroundColor(0xCC000000);
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setClipChildren(false);
			row.setClipToPadding(false);
			scroll.addView(row, new ViewGroup.LayoutParams(-2, -2));
			root.addView(scroll, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
			relatedContainer = scroll;
			relatedPanel = scroll;
		}
		relatedPanel.setVisibility(View.VISIBLE);
		final String videoId = bvid;
		if (videoId == null || videoId.length() == 0) {
			return;
		}
		final long requestId = ++currentRequestId;
		executor.execute(() -> {
			app.core.RelatedVideosPage page = BilibiliApi.getRelatedVideosPage(videoId, "");
			ArrayList videos = new ArrayList();
			if (page != null) {
				for (Object card : (List) page.items) {
					if (card instanceof org.json.JSONObject) {
						videos.add(app.core.RelatedVideo.fromJson((org.json.JSONObject) card));
					}
				}
			}
			runOnUiThread(new PlayerTask7(this, requestId, videos, 4));
		});
	}

	/** The related row goes; the focus goes back to the player. */
	public final void hideRelated() {
		View panel = relatedPanel;
		if (panel != null && panel.getVisibility() == View.VISIBLE) {
			panel.setVisibility(View.GONE);
			restoreFocus();
		}
	}

	/** In playlist mode: the next item of the list, or the end when there is none. */
	public final void playNextInPlaylist() {
		NextEpisodeInfo next = nextEpisode();
		if (next != null) {
			playEpisode(next, false);
		} else {
			showCompletionOverlay();
		}
	}

	/**
	 * Loads the danmaku of the current part on the executor (the part's danmaku XML), and hands
	 * them to the danmaku view from the current position on.
	 */
	public final void loadDanmaku() {
		final long cid = currentCid;
		final long requestId = playRequestId;
		if (cid <= 0) {
			return;
		}
		executor.execute(() -> {
			String xml = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/v1/dm/list.so?oid=" + cid, HttpHeaders.build(true, false));
			if (xml == null) {
				logOverlay().warn("danmaku  ✖ cid=" + cid);
				return;
			}
			final List list = toDanmakuList(unblockedDanmaku(BilibiliApi.parseDanmakuXml(xml)));
			runOnUiThread(() -> {
				if (requestId != playRequestId || destroyed) {
					return;
				}
				danmakuList = list;
				ExoPlayer current = player;
				seekDanmaku(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
				logOverlay().info("danmaku  ▶ " + list.size());
			});
		});
	}

	/** The danmaku that the danmaku-block plug-in (while it is on) lets through; the XML names no sender. */
	public final List unblockedDanmaku(List danmakus) {
		DanmakuBlockPlugin plugin = statsOverlay;
		if (plugin == null) {
			return danmakus;
		}
		ArrayList kept = new ArrayList();
		for (Object item : danmakus) {
			if (!plugin.shouldBlock(((DanmakuItem) item).text, "")) {
				kept.add(item);
			}
		}
		return kept;
	}

	/** The danmaku in time order (the order they are shown in). */
	public final List toDanmakuList(List danmakus) {
		ArrayList sorted = new ArrayList(danmakus);
		Collections.sort(sorted, (a, b) -> Double.compare(((DanmakuItem) a).time, ((DanmakuItem) b).time));
		return sorted;
	}

	/** After a seek: the next danmaku is the first one at or after {@code seconds}; shown ones go. */
	public final void seekDanmaku(double seconds) {
		List list = danmakuList;
		int lo = 0;
		int hi = list.size();
		while (lo < hi) {
			int mid = (lo + hi) >>> 1;
			if (((DanmakuItem) list.get(mid)).time < seconds) {
				lo = mid + 1;
			} else {
				hi = mid;
			}
		}
		danmakuIndex = lo;
		DanmakuView view = danmakuView;
		if (view != null) {
			view.clearAll();
		}
	}

	/** Danmaku on or off (the "danmaku_enabled" setting), for this and later videos. */
	public final void toggleDanmaku() {
		boolean enabled = !AppPrefs.isDanmakuEnabled();
		AppPrefs.putBoolPref("danmaku_enabled", enabled);
		DanmakuView view = danmakuView;
		if (view != null) {
			if (!enabled) {
				view.clearAll();
			}
			view.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
		setControlIcon(3, enabled ? R.drawable.ic_danmaku : R.drawable.ic_danmaku_off);
		ExoPlayer current = player;
		seekDanmaku(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
	}

	/** The icon of control cell {@code index}. */
	public final void setControlIcon(int index, int iconRes) {
		if (index < controlButtonViews.size()) {
			View icon = ((FrameLayout) controlButtonViews.get(index)).getChildAt(0);
			if (icon instanceof android.widget.ImageView) {
				((android.widget.ImageView) icon).setImageResource(iconRes);
			}
		}
	}

	/** Each danmaku tick: the last position the player reported. */
	public final void onPlaybackPosition(long positionMs) {
		lastProgressTime = System.currentTimeMillis();
		updateMaskAt(positionMs);
	}

	/** The controls over the picture: the title bar on top, the seek bar with the times at the bottom. */
	public final void buildControls(FrameLayout root, int pad) {
		FrameLayout overlay = new FrameLayout(this);
		overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xB3000000, 0, 0, 0xB3000000}));
		controlsOverlay = overlay;
		TextView title = new TextView(this);
		title.setTextColor(-1);
		title.setTextSize(2, 24.0F);
		title.setMaxLines(1);
		title.setEllipsize(android.text.TextUtils.TruncateAt.END);
		title.setPadding(pad * 2, pad * 2, pad * 2, pad);
		titleView = title;
		topBar = title;
		overlay.addView(title, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
		LinearLayout bar = new LinearLayout(this);
		bar.setId(R.id.bottom_bar);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setPadding(pad * 2, pad, pad * 2, pad * 2);
		SeekBar seek = new SeekBar(this);
		seek.setMax(1);
		seek.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
		progressBar = seek;
		// The chapters of the part over the progress bar (shown when the part has chapters).
		com.elvetix.bt.views.ChapterBarView chapters = new com.elvetix.bt.views.ChapterBarView(this, null);
		chapters.setVisibility(View.GONE);
		chapterBar = chapters;
		bar.addView(chapters, new LinearLayout.LayoutParams(-1, (int) (20 * getResources().getDisplayMetrics().density)));
		// The highlights of the part as icons along the progress bar.
		com.elvetix.bt.views.HighlightBadgeStrip highlights = new com.elvetix.bt.views.HighlightBadgeStrip(this, null);
		highlights.setVisibility(View.GONE);
		highlightBar = highlights;
		bar.addView(highlights, new LinearLayout.LayoutParams(-1, (int) (20 * getResources().getDisplayMetrics().density)));
		// The skip segments of the segment-skip plug-in along the progress bar.
		com.elvetix.bt.views.SponsorSegmentOverlay segments = new com.elvetix.bt.views.SponsorSegmentOverlay(this, null);
		segments.setVisibility(View.GONE);
		sponsorBar = segments;
		bar.addView(segments, new LinearLayout.LayoutParams(-1, (int) (8 * getResources().getDisplayMetrics().density)));
		// The chapter starts as thin marks on the bar, and the play-progress curve (shown once its data is loaded).
		com.elvetix.bt.views.ChapterGapOverlay gaps = new com.elvetix.bt.views.ChapterGapOverlay(this, null);
		gaps.setVisibility(View.GONE);
		chapterGaps = gaps;
		bar.addView(gaps, new LinearLayout.LayoutParams(-1, (int) (8 * getResources().getDisplayMetrics().density)));
		com.elvetix.bt.views.PbpCurveView curve = new com.elvetix.bt.views.PbpCurveView(this, null);
		curve.setVisibility(View.GONE);
		curveViewPrimary = curve;
		bar.addView(curve, new LinearLayout.LayoutParams(-1, (int) (24 * getResources().getDisplayMetrics().density)));
		bar.addView(seek, new LinearLayout.LayoutParams(-1, -2));
		TextView time = new TextView(this);
		time.setTextColor(-1);
		time.setTextSize(2, 16.0F);
		timeView = time;
		bar.addView(time, new LinearLayout.LayoutParams(-2, -2));
		bar.addView(buildControlRow(pad), new LinearLayout.LayoutParams(-2, -2));
		bar.addView(buildInteractionBar(pad), new LinearLayout.LayoutParams(-2, -2));
		bottomBar = bar;
		overlay.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		overlay.setVisibility(View.GONE);
		root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
	}

	/** Shows the controls and hides them again after 5 s. */
	public final void showControls() {
		FrameLayout overlay = controlsOverlay;
		if (overlay != null) {
			overlay.setVisibility(View.VISIBLE);
			View top = topBar;
			if (top != null) {
				top.setTranslationY(0.0F);
			}
			View bottom = bottomBar;
			if (bottom != null) {
				bottom.setTranslationY(0.0F);
			}
		}
		controlsShown = true;
		refreshControls();
		scheduleHideControls();
	}

	/** Hides the controls now (PlayerTask3 2 moves the bars away and hides the overlay). */
	public final void hideControls() {
		cancelHideTimer();
		hideControlsRunnable.run();
	}

	public final Runnable hideControlsRunnable = () -> {
		controlsShown = false;
		new PlayerTask3(this, 2).run();
	};

	public final void scheduleHideControls() {
		scheduleHideControls(5000L);
	}

	/** Hides the controls after {@code delayMs}, unless they are used before. */
	public final void scheduleHideControls(long delayMs) {
		cancelHideTimer();
		mainHandler.postDelayed(hideControlsRunnable, delayMs);
	}

	public final void cancelHideTimer() {
		mainHandler.removeCallbacks(hideControlsRunnable);
	}

	/** The title and the progress as they stand now. */
	public final void refreshControls() {
		TextView title = titleView;
		if (title != null) {
			title.setText(videoTitle);
		}
		updateProgress();
	}

	/** Moves the seek bar and the time label to the player's position (or the pending seek target). */
	public final void updateProgress() {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		long duration = current.getDuration();
		if (duration != C.TIME_UNSET && duration > 0) {
			durationMs = duration;
		}
		long position = seekActive && seekTargetPositionMs >= 0 ? seekTargetPositionMs : current.getCurrentPosition();
		ProgressBar bar = progressBar;
		if (bar != null && !userSeeking) {
			bar.setMax((int) Math.max(1L, durationMs));
			bar.setProgress((int) position);
			bar.setSecondaryProgress((int) current.getBufferedPosition());
		}
		bufferedAheadMs = current.getTotalBufferedDuration();
		androidx.media3.common.Format video = current.getVideoFormat();
		playbackBytesPerMs = video != null && video.bitrate > 0 ? video.bitrate / 8000.0 : null;
		updateSeekTime(position);
		refreshProgressMarkers();
		refreshTimeline();
	}

	/** The time label: position / duration. */
	public final void updateSeekTime(long positionMs) {
		TextView time = timeView;
		if (time != null) {
			time.setText(formatTime(positionMs) + " / " + formatTime(durationMs));
		}
	}

	/** One D-pad seek step: steps add up (and grow while the key repeats) until the keys rest. */
	public final void seekStep(boolean forward) {
		ExoPlayer current = player;
		if (current == null) {
			return;
		}
		if (!seekActive) {
			seekActive = true;
			seekBasePositionMs = current.getCurrentPosition();
			seekDeltaMs = 0L;
			seekRepeatCount = 0;
		}
		seekRepeatCount++;
		long step = Math.max(AppPrefs.seekStepSeconds() * 1000L, seekRepeatCount > 20 ? 60000L : seekRepeatCount > 8 ? 30000L : 0L);
		seekDeltaMs += forward ? step : -step;
		long target = Math.max(0L, seekBasePositionMs + seekDeltaMs);
		if (durationMs > 0) {
			target = Math.min(target, durationMs - 1000L);
		}
		seekTargetPositionMs = target;
		showControls();
		requestThumbnail(target);
		PlayerTask3 previous = endSeekTask;
		if (previous != null) {
			mainHandler.removeCallbacks(previous);
		}
		PlayerTask3 end = new PlayerTask3(this, 0);
		endSeekTask = end;
		mainHandler.postDelayed(end, 800L);
	}

	/** The keys rested: the player goes to the seek target. */
	public final void endSeek() {
		ExoPlayer current = player;
		long target = seekTargetPositionMs;
		endSeekTask = null;
		if (current != null && target >= 0) {
			current.seekTo(target);
			seekDanmaku(target / 1000.0);
			seekSubtitles(target / 1000.0);
			if (target < durationMs - 1000L) {
				playbackEnded = false;
			}
		}
		hideSeekPreview();
	}

	public final void resumePlayback() {
		playbackPaused = false;
		ExoPlayer current = player;
		if (current != null) {
			current.play();
		}
	}

	public final void pausePlayback() {
		playbackPaused = true;
		ExoPlayer current = player;
		if (current != null) {
			current.pause();
		}
	}

	/**
	 * Loads the view of the video (on the executor; PlayerTask4 2 runs it): PlayerTask7 8 applies it
	 * on the UI thread while the play request is still current.
	 */
	public final void loadVideoDetails(long aid, long cid, String bvid) {
		long requestId = playRequestId;
		VideoInfo info = bvid != null && bvid.length() > 0 ? BilibiliApi.getVideoPage(bvid) : BilibiliApi.fetchVideoInfo(aid);
		if (currentEpisodeId > 0 && pgcEpisodes.isEmpty()) {
			pgcEpisodes = loadSeasonEpisodes();
		}
		runOnUiThread(new PlayerTask7(this, requestId, info, 8));
	}

	/** The episodes of the series (its season, as the series page loads it), each with its opening and ending ranges. */
	public final List loadSeasonEpisodes() {
		ArrayList episodes = new ArrayList();
		try {
			org.json.JSONObject result = PgcDetailActivity.fetchSeason(seasonId, currentEpisodeId);
			org.json.JSONArray eps = result != null ? result.optJSONArray("episodes") : null;
			for (int i = 0; eps != null && i < eps.length(); i++) {
				org.json.JSONObject ep = eps.getJSONObject(i);
				org.json.JSONObject skip = ep.optJSONObject("skip");
				org.json.JSONObject op = skip != null ? skip.optJSONObject("op") : null;
				org.json.JSONObject ed = skip != null ? skip.optJSONObject("ed") : null;
				episodes.add(new app.core.PgcEpisodeRef(ep.optLong("id", ep.optLong("ep_id")), ep.optString("title", ""), ep.optString("long_title", ""),
						ep.optString("bvid", ""), ep.optLong("cid"), ep.optString("badge", ""), ep.optString("cover", ""),
						op != null ? op.optLong("start") : 0L, op != null ? op.optLong("end") : 0L,
						ed != null ? ed.optLong("start") : 0L, ed != null ? ed.optLong("end") : 0L));
			}
		} catch (Exception e) {
			Log.w("NativePlayer", "season load failed season=" + seasonId + " ep=" + currentEpisodeId, e);
		}
		return episodes;
	}

	public final void setVideoTitle(String heading) {
		videoTitle = heading;
		TextView title = titleView;
		if (title != null) {
			title.setText(heading);
		}
	}

	/** The view of the video is known: its ids, its parts as the episode list, the part that plays. */
	public final void applyVideoInfo(VideoInfo info) {
		videoInfo = info;
		if (info.aid > 0) {
			aid = info.aid;
		}
		if (bvid == null || bvid.length() == 0) {
			bvid = info.bvid;
		}
		long cid = currentCid > 0 ? currentCid : info.cid;
		coverUrl = info.pic;
		currentVideo = new VideoMeta(info.bvid, cid, info.title, info.ownerName, info.ownerMid, info.pic, info.duration);
		// The chapters are fractions of the part that plays, not of the whole video.
		int partDuration = info.duration;
		if (currentEpisodeId <= 0) {
			ArrayList parts = new ArrayList();
			for (Object page : info.pages) {
				PageInfo part = (PageInfo) page;
				parts.add(new NextEpisodeInfo(info.bvid, part.cid, part.part, info.pic));
				if (part.cid == cid) {
					pageTitle = part.part;
					partDuration = part.duration > 0 ? part.duration : partDuration;
				}
			}
			episodeList = parts;
		} else {
			ArrayList episodes = new ArrayList();
			for (Object entry : pgcEpisodes) {
				app.core.PgcEpisodeRef episode = (app.core.PgcEpisodeRef) entry;
				episodes.add(new NextEpisodeInfo(episode.cid, episode.epId, episode.bvid,
						episode.longTitle.length() > 0 ? episode.title + ". " + episode.longTitle : episode.title, episode.cover));
			}
			episodeList = episodes;
		}
		if (aid > 0 && cid > 0) {
			executor.execute(new PlayerTask4(this, aid, cid, 4));
			startOnlinePoller(aid, cid);
		}
		loadSponsorSegments(info.bvid, cid);
		loadPlayerInfo(info.aid, cid, partDuration);
		executor.execute(new PlayerTask5(cid, this, 15));
		startPlaybackIfReady();
	}

	/** Follow, like, coin and favourite state of the video, on the executor. */
	public final void updateActions() {
		if (aid > 0 && currentVideo != null) {
			executor.execute(new PlayerTask4(currentVideo.ownerMid, aid, this, 1));
		}
	}

	/** Without a part to play yet, the first part of the loaded video starts. */
	public final void startPlaybackIfReady() {
		if (!hasStream && !streamLoading && currentCid <= 0 && videoInfo != null) {
			playVideo(videoInfo.cid, videoInfo.bvid);
		}
	}

	/** The stream was loaded again (fresh urls): the reconnect and stall counts start over. */
	public final void onStreamReloaded() {
		reconnectCount = 0;
		stallCount = 0;
		urlRefreshing = false;
		transferStalled = false;
	}

	/** A short error note that does not stop playback. */
	public final void showPlayerErrorToast(String message) {
		logOverlay().error(message);
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/** An error that stops playback: a dialog whose button leaves the player. */
	public final void showPlayerErrorDialog(String message) {
		logOverlay().error(message);
		if (isFinishing() || destroyed) {
			return;
		}
		activeDialog = new android.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> finish())
				.setOnCancelListener(dialog -> finish())
				.show();
	}

	/** While the speed-hold key is down the video plays at double speed. */
	public final void startSpeedHold() {
		if (speedBeforeHold < 0) {
			speedBeforeHold = playbackSpeed;
			setPlaybackSpeed(2.0);
			showBanner("▶▶ ×2");
		}
	}

	public final void stopSpeedHold() {
		if (speedBeforeHold >= 0) {
			setPlaybackSpeed(speedBeforeHold);
			speedBeforeHold = -1.0;
		}
	}

	/** Touch seeking: the time label follows the bar while it is dragged, the sprite tile of the place over it. */
	public final void updateSeekPreview(long positionMs) {
		showControls();
		cancelHideTimer();
		requestThumbnail(positionMs);
	}

	/** The seek ended: tiles still loading for it are dropped (ThumbnailTask compares the session), the picture goes. */
	public final void hideSeekPreview() {
		updateProgress();
		thumbSessionId++;
		if (thumbnailView != null) {
			thumbnailView.setVisibility(View.GONE);
		}
	}

	/** A drag released well above the controls (more than the bar's own height) cancels the seek. */
	public final boolean isSeekCancelGesture(float x, float y) {
		View bar = bottomBar;
		return y >= 0 && bar != null && bar.getHeight() > 0 && y < bar.getTop() - bar.getHeight();
	}

	/** The dragged seek is dropped: the bar goes back to the player's position. */
	public final void cancelSeek() {
		userSeeking = false;
		updateProgress();
	}

	/** A finger moves over the player: its place is kept for the seek bar's release (isSeekCancelGesture). */
	public final void onDragMove(float x, float y) {
		seekTouchX = x;
		seekTouchY = y;
	}

	/** The system took the touch away: a dragged seek is dropped. */
	public final void onDragCancel() {
		cancelSeek();
	}

	/** Closes the player's open dialog, if any. */
	public final void dismissDialog() {
		android.app.Dialog dialog = activeDialog;
		if (dialog != null) {
			dialog.dismiss();
		}
		activeDialog = null;
		PopupWindow panel = panelPopup;
		if (panel != null) {
			panel.dismiss();
		}
	}

	/** The user moved the position: the stall watch and the reporter see a seek. */
	public final void onUserSeek() {
		seeked = true;
		stallCount = 0;
		lastProgressTime = System.currentTimeMillis();
	}

	/** The subtitle lines over the picture (PlayerTickTask 1 moves them on with playback). */
	public final List getSubtitleViews() {
		return subtitleViews;
	}

	/** The subtitle line of {@code channel} (0 primary, 1 secondary). */
	public final SubtitleView subtitleView(int channel) {
		return (SubtitleView) subtitleViews.get(channel);
	}

	/** A popup menu of the player (speed, quality) is open. */
	public final boolean isMenuShowing() {
		PopupWindow speed = speedPopup;
		PopupWindow quality = qualityPopup;
		return speed != null && speed.isShowing() || quality != null && quality.isShowing();
	}

	/** A dialog of the player is open. */
	public final boolean isDialogShowing() {
		android.app.Dialog dialog = activeDialog;
		return dialog != null && dialog.isShowing();
	}

	/** {@code color} with alpha {@code alpha} (0..255). */
	public static int withAlpha(int color, int alpha) {
		return (color & 0x00FFFFFF) | (alpha << 24);
	}

	/** The resume hint ends: its banner goes. */
	public final void finishResumeHint() {
		resumeHintShowing = false;
		mainHandler.removeCallbacks(resumeCountdownTask);
		BannerView banner = resumeBanner;
		if (banner != null) {
			banner.cancelAll();
			banner.setVisibility(View.GONE);
		}
	}

	/** The periodic refresh: the progress of shown controls. */
	public final void onPeriodicUpdate() {
		if (controlsShown) {
			updateProgress();
		}
	}

	/**
	 * Plays the current part at quality {@code qn} (the codec family {@code codecName}, or the
	 * preferred one when null) from where it is: a new play request resolves the stream again.
	 */
	public final void switchQuality(int qn, String codecName) {
		ExoPlayer current = player;
		resumePositionMs = current != null ? current.getCurrentPosition() : resumePositionMs;
		currentQuality = preferredQuality = qn;
		if (codecName != null) {
			codecChoice = codecName;
		}
		qualityBannerShown = false;
		long requestId = ++playRequestId;
		streamLoading = true;
		showLoading();
		logOverlay().info("quality  ▶ qn=" + qn);
		executor.execute(new PlayerLoadTask(null, dubTrack != null, this, requestId, qn, null, resumePositionMs));
	}

	/**
	 * Requests the stream again at the quality the fallback walk stands on (playlist at
	 * playlistIndex + playlistOffset), from where playback stood; off the list nothing happens.
	 */
	public final void reloadPlaylist() {
		int index = playlistIndex + playlistOffset;
		if (playlistIndex < 0 || index >= playlist.size()) {
			return;
		}
		int qn = ((Number) playlist.get(index)).intValue();
		ExoPlayer current = player;
		resumePositionMs = current != null ? current.getCurrentPosition() : resumePositionMs;
		currentQuality = qn;
		long requestId = ++playRequestId;
		streamLoading = true;
		showLoading();
		logOverlay().info("quality  ▶ fallback qn=" + qn);
		executor.execute(new PlayerLoadTask(null, dubTrack != null, this, requestId, qn, null, resumePositionMs));
	}

	/** Plays the next part or episode, or tells that there is none. */
	public final void playNextEpisode() {
		autoNextPending = false;
		NextEpisodeInfo next = nextEpisode();
		if (next == null) {
			showNoNextEpisode();
			return;
		}
		stopPlayback();
		playEpisode(next, false);
	}

	/** Remembers where playback stands, for a player built again later (PlayerTask3 20). */
	public final void saveResumePosition() {
		ExoPlayer current = player;
		if (current != null) {
			resumePositionMs = current.getCurrentPosition();
			hasResumePosition = resumePositionMs > 0;
		}
	}

	/** The loading spinner follows whether the player buffers. */
	public final void checkBuffering() {
		ExoPlayer current = player;
		if (current != null && current.getPlaybackState() == ExoPlayer.STATE_BUFFERING) {
			showBuffering();
		} else {
			hideBuffering();
		}
	}

	/** Focus goes back to the player screen after an overlay closed. */
	public final void restoreFocus() {
		View root = rootView;
		if (root != null) {
			root.requestFocus();
		}
	}

	/** Plays another video ({@code bvid}, or {@code aid} without one) in this screen from its start. */
	public final void openVideo(long aid, String bvid) {
		stopPlayback();
		this.aid = aid;
		this.bvid = bvid;
		currentEpisodeId = 0L;
		resumePositionMs = 0L;
		returnVideoId = null;
		episodeList = new ArrayList();
		videoInfo = null;
		setVideoTitle("");
		playVideo(0L, bvid);
	}

	/** Plays part {@code cid} (titled {@code title}) of this video from its start. */
	public final void switchPage(long cid, String title) {
		stopPlayback();
		pageTitle = title;
		resumePositionMs = 0L;
		playVideo(cid, bvid);
	}

	/** Plays episode {@code epId} (part {@code cid} of {@code bvid}) of the series from its start. */
	public final void openEpisode(long epId, long cid, String bvid) {
		stopPlayback();
		currentEpisodeId = epId;
		resumePositionMs = 0L;
		playVideo(cid, bvid);
	}

	public final void setSegmentIndex(int index) {
		segmentIndex = index;
	}

	/** After a seek the subtitle lines show the line of the new position. */
	public final void seekSubtitles(double seconds) {
		long positionMs = (long) (seconds * 1000.0);
		for (Object view : subtitleViews) {
			((SubtitleView) view).lineIndex = 0;
			((SubtitleView) view).onProgress(positionMs);
		}
	}

	/** The player's settings page in the side panel (the menu key, or the settings button). */
	public final void openSettingsMenu() {
		CommentPanel panel = commentPanel;
		if (panel == null) {
			return;
		}
		cancelHideTimer();
		CommentPanel.showPage(panel, getString(R.string.player_settings_title), buildSettingsMenu(), 0, "settings", 0);
	}

	/** The rows of the settings page; each opens its page through PlayerMenuCallable. */
	public final List buildSettingsMenu() {
		ArrayList items = new ArrayList();
		StreamInfo stream = streamInfo;
		String qualityLabel = null;
		if (stream != null) {
			for (Object q : stream.qualities) {
				if (((VideoQuality) q).qn == stream.quality) {
					qualityLabel = ((VideoQuality) q).label;
				}
			}
		}
		items.add(new CommentItem("quality", getString(R.string.player_control_quality), qualityLabel, 0, false, null, null, 0, 0, null, (ItemSource) this::showQualityMenu, 0));
		items.add(new CommentItem("speed", getString(R.string.player_playback_speed), playbackSpeed + "x", 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 4), 0));
		items.add(new CommentItem("codec", getString(R.string.player_codec_label), stream != null ? stream.codecName.toUpperCase(Locale.ROOT) : null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 1), 0));
		items.add(new CommentItem("audio_quality", getString(R.string.player_audio_quality), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 5), 0));
		items.add(new CommentItem("danmaku", getString(R.string.player_danmaku_settings_global), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 2), 0));
		items.add(new CommentItem("subtitle", getString(R.string.player_subtitle_settings), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 3), 0));
		items.add(new CommentItem("volume_norm", getString(R.string.player_volume_norm), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 6), 0));
		items.add(new CommentItem("dpad_actions", getString(R.string.player_dpad_action_settings), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 7), 0));
		items.add(new CommentItem("ai_dub", getString(R.string.player_ai_dub_settings), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 8), 0));
		// PlayerMenuCallable's other kinds: the "more" page (CDN lines, chapters, stats, media info).
		items.add(new CommentItem("more", getString(R.string.player_more), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 29), 0));
		return items;
	}

	/** The qualities of the stream as a page; picking one switches to it (QualityTask). */
	public final Object showQualityMenu() {
		CommentPanel panel = commentPanel;
		StreamInfo stream = streamInfo;
		if (panel == null || stream == null) {
			return MediaHelper.UNIT;
		}
		cancelHideTimer();
		ArrayList items = new ArrayList();
		int selected = 0;
		for (Object q : stream.qualities) {
			VideoQuality quality = (VideoQuality) q;
			if (quality.qn == stream.quality) {
				selected = items.size();
			}
			items.add(new CommentItem("quality_" + quality.qn, quality.label, quality.vipRequired ? getString(R.string.player_vip_label) : null,
					0, quality.qn == stream.quality, null, null, 0, 0, null, new QualityTask(quality, stream.quality, this), 0));
		}
		CommentPanel.showPage(panel, getString(R.string.player_control_quality), items, selected, "quality", 0);
		return MediaHelper.UNIT;
	}

	/** The speed page of the side panel. */
	public final void showSpeedMenu() {
		new PlayerMenuCallable(this, 4).invoke();
	}

	public final void showSubtitleMenu() {
		new PlayerMenuCallable(this, 3).invoke();
	}

	public final void showAudioMenu() {
		new PlayerMenuCallable(this, 5).invoke();
	}

	public final void showDanmakuMenu() {
		new PlayerMenuCallable(this, 2).invoke();
	}

	/**
	 * The rows of the danmaku settings page: the switches (on/off, merge repeats, interactive, follow
	 * the speed, hide top/bottom/coloured/advanced), the quality filter and area pages, and the
	 * opacity, size and speed steps; each row runs its PlayerMenuAction or PlayerCallback2, which
	 * rebuilds the page.
	 */
	public final List buildDanmakuSettingsItems() {
		ArrayList items = new ArrayList();
		items.add(new CommentItem("danmaku_send", getString(R.string.player_danmaku_send), null, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			openDanmakuInput();
			return MediaHelper.UNIT;
		}, 0));
		items.add(danmakuSwitch("danmaku_enabled", R.string.player_danmaku_enabled, AppPrefs.isDanmakuEnabled(), 14));
		items.add(danmakuSwitch("hide_duplicate", R.string.player_danmaku_hide_duplicate, AppPrefs.getBoolPref("hide_duplicate_danmaku", false), 15));
		items.add(new CommentItem("quality_filter", getString(R.string.player_danmaku_quality_filter), null, 0, false, null, null, 0, 0, null, new PlayerMenuAction(this, 16), 0));
		items.add(danmakuSwitch("interactive", R.string.player_danmaku_interactive, AppPrefs.getBoolPref("show_interactive_danmaku", true), 17));
		items.add(new CommentItem("area", getString(R.string.player_danmaku_area), null, 0, false, null, null, 0, 0, null, new PlayerMenuAction(this, 18), 0));
		String opacity = Math.round(AppPrefs.danmakuOpacity() * 100) + "%";
		items.add(danmakuStepRow("opacity_down", R.string.player_danmaku_opacity_down, opacity, 3, -1));
		items.add(danmakuStepRow("opacity_up", R.string.player_danmaku_opacity_up, opacity, 3, 1));
		String size = Math.round(AppPrefs.danmakuFontSize()) + "sp";
		items.add(danmakuStepRow("size_down", R.string.player_danmaku_size_down, size, 4, -1));
		items.add(danmakuStepRow("size_up", R.string.player_danmaku_size_up, size, 4, 1));
		String speed = Math.round(AppPrefs.danmakuSpeed()) + "s";
		items.add(danmakuStepRow("speed_faster", R.string.player_danmaku_faster, speed, 5, -1));
		items.add(danmakuStepRow("speed_slower", R.string.player_danmaku_slower, speed, 5, 1));
		// The mask switch (PlayerCallback2 0 -> ToggleAction 1 flips it and rebuilds this page).
		items.add(new CommentItem("danmaku_mask", getString(R.string.player_detail_field_danmaku_mask), null, 0, AppPrefs.isDanmakuMaskEnabled(), null, null, 0, 0, null,
				(ItemSource) () -> new app.core.PlayerCallback2(this, 0).invoke(Boolean.TRUE), 0));
		items.add(danmakuSwitch("sync_speed", R.string.player_danmaku_sync_speed, AppPrefs.getBoolPref(AppPrefs.danmakuSyncSpeedKey, false), 19));
		items.add(danmakuSwitch("hide_top", R.string.player_danmaku_hide_top, AppPrefs.getBoolPref("hide_top_danmaku", false), 21));
		items.add(danmakuSwitch("hide_bottom", R.string.player_danmaku_hide_bottom, AppPrefs.getBoolPref("hide_bottom_danmaku", false), 22));
		items.add(danmakuSwitch("hide_colorful", R.string.player_danmaku_hide_colorful, AppPrefs.getBoolPref("hide_colorful_danmaku", false), 23));
		items.add(danmakuSwitch("hide_advanced", R.string.player_danmaku_hide_advanced, AppPrefs.getBoolPref("hide_advanced_danmaku", false), 24));
		// The outline and line spacing rows both players share: a choice applies the style (PlayerMenuFunction 2) and lists this page again (3).
		items.addAll(app.core.DanmakuMenuItems.build(this, commentPanel, new app.core.PlayerMenuFunction(this, 2), new app.core.PlayerMenuFunction(this, 3)));
		return items;
	}

	/** A step row of the danmaku page: opacity, size or speed (PlayerCallback2 {@code action} 3/4/5, shown {@code value}) moves {@code steps} steps; the page shows the new value. */
	public final CommentItem danmakuStepRow(String id, int title, String value, int action, int steps) {
		return new CommentItem(id, getString(title), value, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			new app.core.PlayerCallback2(this, action).invoke(Integer.valueOf(steps));
			commentPanel.setItems(buildDanmakuSettingsItems());
			return MediaHelper.UNIT;
		}, 0);
	}

	/** A switch row: shown as chosen while on; choosing it runs PlayerMenuAction {@code action}. */
	public final CommentItem danmakuSwitch(String id, int title, boolean on, int action) {
		return new CommentItem(id, getString(title), null, 0, on, null, null, 0, 0, null, new PlayerMenuAction(this, action), 0);
	}

	/** The danmaku filters changed: the danmaku still to come are taken up again from the current position. */
	public final void refreshDanmakuFilters() {
		ExoPlayer current = player;
		seekDanmaku(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
	}

	/**
	 * The control row: play/pause, previous, next, danmaku, speed, quality, settings, episodes, loop (the
	 * end-of-video action's page, PlayerMenuAction 10; PlayerSettingAction 4 sets its icon). Each
	 * button runs its PlayerMenuCallable; focus moves along the row with the D-pad.
	 */
	public final LinearLayout buildControlRow(int pad) {
		controlButtons.add(new ControlButton(R.drawable.ic_play, getString(R.string.player_control_play), null, new PlayerMenuCallable(this, 20)));
		controlButtons.add(new ControlButton(R.drawable.ic_skip_previous, getString(R.string.player_control_previous), null, new PlayerMenuCallable(this, 21)));
		controlButtons.add(new ControlButton(R.drawable.ic_skip_next, getString(R.string.player_control_next), null, new PlayerMenuCallable(this, 22)));
		controlButtons.add(new ControlButton(AppPrefs.isDanmakuEnabled() ? R.drawable.ic_danmaku : R.drawable.ic_danmaku_off, getString(R.string.player_control_danmaku), null, new PlayerMenuCallable(this, 23)));
		controlButtons.add(new ControlButton(R.drawable.ic_speed, getString(R.string.player_control_speed), null, new PlayerMenuCallable(this, 4)));
		controlButtons.add(new ControlButton(R.drawable.ic_player_controls, getString(R.string.player_control_quality), null, this::showQualityMenu));
		controlButtons.add(new ControlButton(R.drawable.ic_settings_gear, getString(R.string.player_control_settings), null, new PlayerMenuCallable(this, 24)));
		controlButtons.add(new ControlButton(R.drawable.ic_playlist, getString(R.string.player_control_episodes), null, new PlayerMenuCallable(this, 28)));
		controlButtons.add(new ControlButton(AppPrefs.playbackCompletionAction() == 6 ? R.drawable.ic_repeat_one : R.drawable.ic_repeat, getString(R.string.player_control_loop), null, new PlayerMenuAction(this, 10)));
		controlButtons.add(new ControlButton(R.drawable.ic_headphones, getString(R.string.player_control_audio_only), null, this::toggleAudioOnly));
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		int size = pad * 4;
		for (Object item : controlButtons) {
			ControlButton button = (ControlButton) item;
			FrameLayout cell = new FrameLayout(this);
			cell.setFocusable(true);
			cell.setClickable(true);
			cell.setContentDescription(button.label);
			cell.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
			GradientDrawable focusBackground = new GradientDrawable();
			focusBackground.setCornerRadius(pad);
			focusBackground.setColor(0);
			cell.setBackground(focusBackground);
			cell.setOnFocusChangeListener((v, hasFocus) -> {
				((GradientDrawable) v.getBackground()).setColor(hasFocus ? withAlpha(themeColor, 200) : 0);
				if (hasFocus) {
					focusedControl = v;
					cancelHideTimer();
				}
			});
			cell.setOnClickListener(v -> {
				button.action.invoke();
				scheduleHideControls();
			});
			android.widget.ImageView icon = new android.widget.ImageView(this);
			icon.setImageResource(button.icon);
			cell.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
			row.addView(cell, new LinearLayout.LayoutParams(-2, -2));
			controlButtonViews.add(cell);
		}
		return row;
	}

	/** Whether focus is on a button of the control row (or an interaction entry under it). */
	public final boolean isControlFocused() {
		View focus = getCurrentFocus();
		return focus != null && (controlButtonViews.contains(focus) || interactionViews.contains(focus));
	}

	/** The part or episode before the current one; before the first part of a collection's video, the collection's previous video. */
	public final void playPrevious() {
		List list = episodeList;
		for (int i = 1; i < list.size(); i++) {
			NextEpisodeInfo item = (NextEpisodeInfo) list.get(i);
			boolean current = currentEpisodeId > 0 ? item.epId == currentEpisodeId : item.cid == currentCid;
			if (current) {
				stopPlayback();
				playEpisode((NextEpisodeInfo) list.get(i - 1), false);
				return;
			}
		}
		NextEpisodeInfo previous = collectionVideo(-1);
		if (previous == null) {
			showBanner(getString(R.string.player_toast_no_previous_episode));
			return;
		}
		stopPlayback();
		playEpisode(previous, false);
	}

	public final void playNext() {
		playNextEpisode();
	}

	/** The parts (or episodes) of the video as a page of the side panel; picking one plays it. */
	public final void openEpisodePanel() {
		CommentPanel panel = commentPanel;
		if (panel == null || episodeList.isEmpty()) {
			return;
		}
		cancelHideTimer();
		ArrayList items = new ArrayList();
		int selected = 0;
		for (Object entry : episodeList) {
			NextEpisodeInfo episode = (NextEpisodeInfo) entry;
			boolean current = currentEpisodeId > 0 ? episode.epId == currentEpisodeId : episode.cid == currentCid;
			if (current) {
				selected = items.size();
			}
			items.add(new CommentItem("episode_" + episode.cid, episode.title, null, 0, current, null, null, 0, 0, null, episode.epId > 0
					? new DispatchTask2(this, pgcEpisodes.get(items.size()), 24) : (ItemSource) () -> {
				panel.reset();
				stopPlayback();
				playEpisode(episode, false);
				return MediaHelper.UNIT;
			}, 0));
		}
		// A video of a collection lists the collection's videos instead of its parts, as its detail page does.
		List videos = collectionVideos();
		if (!videos.isEmpty()) {
			items.clear();
			selected = 0;
			for (Object entry : videos) {
				app.core.Credit video = (app.core.Credit) entry;
				boolean current = video.bvid.equals(bvid);
				if (current) {
					selected = items.size();
				}
				items.add(new CommentItem("video_" + video.bvid, video.title, null, 0, current, null, null, 0, 0, null, new DispatchTask2(this, video, 25), 0));
			}
		}
		CommentPanel.showPage(panel, getString(R.string.player_control_episodes), items, selected, "episodes", 0);
	}

	/** The counters of the host {@code dataSpec} loads from (made on its first request), or null without a host. */
	public static TransferStats statsFor(NativePlayerActivity activity, DataSpec dataSpec) {
		String host = dataSpec.uri.getHost();
		if (host == null) {
			return null;
		}
		TransferStats stats = (TransferStats) activity.transferStats.get(host);
		if (stats == null) {
			stats = new TransferStats(host);
			Object previous = activity.transferStats.putIfAbsent(host, stats);
			if (previous != null) {
				stats = (TransferStats) previous;
			}
		}
		return stats;
	}

	/**
	 * The play urls expire at {@code deadline} (epoch seconds): a minute before, PlayerTask5 14 asks
	 * whether that deadline still holds and refreshes the stream.
	 */
	public final void setDeadline(Long deadline) {
		urlDeadline = deadline;
		if (deadline != null) {
			long delayMs = Math.max(0L, deadline * 1000L - System.currentTimeMillis() - 60000L);
			mainHandler.postDelayed(new PlayerTask5(this, deadline.longValue(), 14), delayMs);
		}
	}

	/** Whether {@code deadline} is still the deadline of the urls that play (a newer stream has its own). */
	public final boolean shouldRefresh(long deadline) {
		Long current = urlDeadline;
		return current != null && current.longValue() == deadline && !destroyed && !urlRefreshing;
	}

	/** The urls are about to expire: the stream is resolved again at the same quality, from where it is. */
	public final void refreshPlayback() {
		urlRefreshing = true;
		urlDeadline = null;
		logOverlay().info("sig  ▶ url refresh");
		switchQuality(currentQuality, null);
	}

	/** The subtitle line of {@code channel} takes its colour and background settings again. */
	public final void applySubtitleStyle(int channel) {
		if (channel < subtitleViews.size()) {
			subtitleView(channel).applyStyle();
		}
	}

	/** A subtitle setting of {@code channel} changed: the line is styled and shown again at the current position. */
	public final void refreshSubtitle(int channel) {
		if (channel >= subtitleViews.size()) {
			return;
		}
		applySubtitleStyle(channel);
		ExoPlayer current = player;
		subtitleView(channel).onProgress(current != null ? current.getCurrentPosition() : 0L);
		updateSubtitlePosition(channel);
	}

	/** The text view of the subtitle line of {@code channel}, or null. */
	public final TextView getSubtitleOverlay(int channel) {
		return channel < subtitleViews.size() ? subtitleView(channel).textView : null;
	}

	/**
	 * Places the subtitle line of {@code channel} by its position setting: the preset positions are
	 * the places subtitlePositionLabels names (0 bottom centre, 1 top centre, 2 top left, 3 top
	 * right, 4 bottom left, 5 bottom right), a line at the bottom above the controls while they
	 * show; the custom position (subtitlePositionCount) keeps where the user put the line.
	 */
	public final void updateSubtitlePosition(int channel) {
		TextView line = getSubtitleOverlay(channel);
		if (line == null || !(line.getLayoutParams() instanceof FrameLayout.LayoutParams)) {
			return;
		}
		int position = AppPrefs.subtitlePosition(channel);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) line.getLayoutParams();
		View root = rootView;
		if (position == AppPrefs.subtitlePositionCount) {
			int left = root != null ? root.getWidth() * AppPrefs.getIntPref(channel == 0 ? AppPrefs.subtitleCustomXKey : AppPrefs.subtitleCustomX2Key, 400) / 1000 : 0;
			int top = root != null ? root.getHeight() * AppPrefs.getIntPref(channel == 0 ? AppPrefs.subtitleCustomYKey : AppPrefs.subtitleCustomY2Key, 850) / 1000 : 0;
			// Set only when the place changes: each layout of the screen places the line again (LayoutChangeListener2).
			if (root != null && (params.gravity != (Gravity.TOP | Gravity.LEFT) || params.leftMargin != left || params.topMargin != top || params.bottomMargin != 0)) {
				params.gravity = Gravity.TOP | Gravity.LEFT;
				params.leftMargin = left;
				params.topMargin = top;
				params.bottomMargin = 0;
				line.setLayoutParams(params);
			}
			return;
		}
		int unit = (int) (12 * getResources().getDisplayMetrics().density);
		View bar = bottomBar;
		boolean top = position >= 1 && position <= 3;
		params.gravity = (top ? Gravity.TOP : Gravity.BOTTOM) | (position == 2 || position == 4 ? Gravity.LEFT : position == 3 || position == 5 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL);
		params.topMargin = top ? unit * (channel == 0 ? 4 : 8) : 0;
		params.bottomMargin = top ? 0 : unit * (channel == 0 ? 4 : 8) + (controlsShown && bar != null ? bar.getHeight() : 0);
		line.setLayoutParams(params);
	}

	/**
	 * The custom place of a subtitle line (SubtitleAction shows its sample line): the D-pad moves
	 * the line by a twentieth of the screen, stored as its top-left in thousandths of the screen;
	 * centre, enter or back ends the placing and the line shows its subtitles again there.
	 * Other keys wait until the placing ends.
	 */
	public final boolean onCustomPositionKey(int keyCode) {
		int channel = customPositionChannel;
		if (getSubtitleOverlay(channel) == null) {
			customPositionMode = false;
			return false;
		}
		int dx = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -50 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 50 : 0;
		int dy = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -50 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 50 : 0;
		if (dx != 0 || dy != 0) {
			String xKey = channel == 0 ? AppPrefs.subtitleCustomXKey : AppPrefs.subtitleCustomX2Key;
			String yKey = channel == 0 ? AppPrefs.subtitleCustomYKey : AppPrefs.subtitleCustomY2Key;
			AppPrefs.putIntPref(xKey, Math.max(0, Math.min(950, AppPrefs.getIntPref(xKey, 400) + dx)));
			AppPrefs.putIntPref(yKey, Math.max(0, Math.min(950, AppPrefs.getIntPref(yKey, 850) + dy)));
			updateSubtitlePosition(channel);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_BACK) {
			customPositionMode = false;
			SubtitleView view = subtitleView(channel);
			view.released = false;
			view.visible = false;
			view.applyVisibility();
			refreshSubtitle(channel);
		}
		return true;
	}

	/** Subtitles on or off (the "subtitle_enabled" setting); the lines follow at once. */
	public final void toggleSubtitles() {
		AppPrefs.putBoolPref("subtitle_enabled", !AppPrefs.isSubtitleEnabled());
		ExoPlayer current = player;
		seekSubtitles(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
	}

	/** Closes the side panel; {@code keepControls} leaves the controls on the screen. */
	public final void closeMenu(boolean keepControls) {
		CommentPanel panel = commentPanel;
		if (panel != null) {
			panel.hide();
		}
		if (keepControls) {
			scheduleHideControls();
		} else {
			hideControls();
		}
		restoreFocus();
	}

	/** Coins given to the video by this account (the coin button shows them). */
	public final void updateCoinState(int coins) {
		coinRequestPending = false;
		if (coins > coinCount) {
			coinCount = coins;
		}
	}

	/** The like/coin/favourite requests ended: presses are taken again. */
	public final void refreshActionButtons() {
		actionPending = likeRequestPending || coinRequestPending || favoriteLoading;
	}

	/** Shows or hides the stats overlay; each opening starts a new stats generation. */
	public final void toggleStatsOverlay() {
		statsVisible = !statsVisible;
		if (statsVisible) {
			statsGeneration++;
			if (statsView == null && rootView != null) {
				TextView view = new TextView(this);
				view.setTextColor(0xFFFFFFFF);
				view.setTextSize(12.0F);
				view.setBackgroundColor(0xA0000000);
				int pad = (int) (8 * getResources().getDisplayMetrics().density);
				view.setPadding(pad, pad, pad, pad);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
				params.leftMargin = pad * 2;
				params.topMargin = pad * 2;
				rootView.addView(view, params);
				statsView = view;
			}
			updateStatsOverlay();
		} else {
			cdnTestRunning = false;
			cdnTestResult = null;
			if (statsView != null) {
				statsView.setVisibility(View.GONE);
			}
		}
	}

	/** Writes the current figures into the stats overlay while it shows. */
	public final void updateStatsOverlay() {
		TextView view = statsView;
		if (!statsVisible || view == null) {
			return;
		}
		StringBuilder text = new StringBuilder();
		StreamInfo stream = streamInfo;
		text.append("qn ").append(stream != null ? stream.qn : currentQuality);
		if (stream != null && stream.codec != null) {
			text.append("  ").append(stream.codec);
		}
		text.append("  ").append(isDash ? "dash" : "progressive");
		text.append("\ndecoder ").append(decoderName).append("  speed ").append(playbackSpeed);
		ExoPlayer current = player;
		if (current != null && current.getVideoFormat() != null) {
			androidx.media3.common.Format format = current.getVideoFormat();
			text.append("\nvideo ").append(format.width).append('x').append(format.height).append("  ").append(format.bitrate / 1000).append(" kbps");
		}
		text.append("\nstalls ").append(stallCount).append("  reconnects ").append(reconnectCount);
		for (Object value : transferStats.values()) {
			TransferStats stats = (TransferStats) value;
			text.append('\n').append(stats.host).append("  ").append(stats.byteCount.get() / 1024L).append(" KB / ").append(stats.requestCount.get()).append(" req");
		}
		if (renderStatsLine.length() > 0) {
			text.append('\n').append(renderStatsLine);
		}
		if (cdnTestRunning) {
			text.append("\ncdn test …");
		} else if (cdnTestResult != null) {
			for (Object line : cdnTestResult) {
				app.core.LineResult result = (app.core.LineResult) line;
				text.append("\ncdn ").append(result.authority).append("  ").append(result.ok && result.speedKbps != null ? result.speedKbps + " kbps" : "✖");
			}
		}
		view.setText(text);
		view.setVisibility(View.VISIBLE);
	}

	/** The danmaku render figures (shown / dropped of the danmaku view) go into the stats overlay. */
	public final void refreshRenderStats() {
		DanmakuView view = danmakuView;
		if (view == null) {
			return;
		}
		renderStatsLine = "danmaku shown " + view.shownCount + "  dropped " + view.droppedCount;
		updateStatsOverlay();
	}

	/** The key test waits for a new run after a too-short one (the banner keeps its words): the overlay counts from zero. */
	public final void showKeyTestHint() {
		keyTestRunning = true;
		keyTestDownCount = keyTestUpCount = keyTestRepeatCount = keyTestAcceptedCount = keyTestIgnoredCount = keyTestDoubleCount = keyTestLastKeyCode = 0;
		keyTestFirstDownAt = keyTestLastDownAt = keyTestLastUpAt = keyTestLastAcceptedAt = 0L;
		updateKeyTestOverlay();
	}

	/** The key settings changed (by the key test): an open key settings page shows them. */
	public final void applyKeySettings() {
		CommentPanel panel = commentPanel;
		if (panel != null && panel.isShowing()) {
			panel.setItems(buildKeyActionItems());
		}
	}

	/** Writes the key test counters into their overlay. */
	public final void updateKeyTestOverlay() {
		TextView view = keyTestOverlay;
		if (view == null) {
			return;
		}
		long span = keyTestLastDownAt > keyTestFirstDownAt ? keyTestLastDownAt - keyTestFirstDownAt : 0L;
		view.setText("key " + keyTestLastKeyCode + (keyTestHolding ? " (held)" : "")
				+ "\ndown " + keyTestDownCount + "  up " + keyTestUpCount + "  repeat " + keyTestRepeatCount
				+ "\naccepted " + keyTestAcceptedCount + "  ignored " + keyTestIgnoredCount + "  double " + keyTestDoubleCount
				+ "\nspan " + span + " ms  last up " + (keyTestLastUpAt > 0L ? keyTestLastUpAt - keyTestLastDownAt : 0L) + " ms"
				+ "\n" + getString(R.string.key_test_window_value, Integer.valueOf(AppPrefs.dpadRepressDebounceMs())));
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Counts a key event of the key test and swallows it; back cancels the test, and 3 s without a
	 * key end it (PlayerTask3 15 judges the counts). A press within the repress debounce of the last
	 * accepted one is ignored; a second press before the release of the first counts as a double.
	 */
	public final boolean recordKeyTest(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				cancelKeyTest();
			}
			return true;
		}
		long now = event.getEventTime();
		if (event.isLongPress()) {
			longPressSeen = true;
		}
		keyTestLastKeyCode = event.getKeyCode();
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			keyTestLastMs = now;
			if (event.getRepeatCount() > 0) {
				keyTestRepeatCount++;
				dpadRepeatCount++;
				autoRepeatCount++;
				keyTestHolding = true;
			} else {
				keyTestDownCount++;
				dpadPressCount++;
				if (keyTestFirstDownAt == 0L) {
					keyTestFirstDownAt = now;
					keyTestStartMs = now;
				}
				if (keyTestLastDownAt > keyTestLastUpAt) {
					keyTestDoubleCount++;
					dpadDoubleCount++;
				}
				if (lastKeyTimeMs > 0L) {
					// A new press after a release: the running mean of the re-press intervals.
					long interval = now - lastKeyTimeMs;
					dpadRepressCount++;
					avgRepressIntervalMs += (interval - avgRepressIntervalMs) / dpadRepressCount;
				}
				if (keyTestLastAcceptedAt > 0L && now - keyTestLastAcceptedAt < AppPrefs.dpadRepressDebounceMs()) {
					keyTestIgnoredCount++;
					dpadMissCount++;
				} else {
					keyTestAcceptedCount++;
					keyTestLastAcceptedAt = now;
				}
				keyTestLastDownAt = now;
			}
		} else if (event.getAction() == KeyEvent.ACTION_UP) {
			keyTestUpCount++;
			dpadReleaseCount++;
			keyTestHolding = false;
			keyTestLastUpAt = now;
			lastKeyTimeMs = now;
		}
		updateKeyTestOverlay();
		mainHandler.removeCallbacks(keyTestFinishRunnable);
		mainHandler.postDelayed(keyTestFinishRunnable, keyTestMinDurationMs);
		return true;
	}

	/** Ends the key test: keys go to the player again and the overlay and the prompt hide. */
	public final void cancelKeyTest() {
		keyTestRunning = false;
		keyTestHolding = false;
		mainHandler.removeCallbacks(keyTestFinishRunnable);
		if (keyTestOverlay != null) {
			keyTestOverlay.setVisibility(View.GONE);
		}
		if (hintBanner != null) {
			hintBanner.setVisibility(View.GONE);
		}
	}

	/**
	 * A new command card: a vertical rounded panel in the player's dark card colour, {@code widthUnits}
	 * wide on the 960 px reference screen (0 wraps its content).
	 */
	public final LinearLayout createCommandCard(int widthUnits) {
		float scale = AppContextHolder.screenWidthPx > 0 ? AppContextHolder.screenWidthPx / 960.0F : getResources().getDisplayMetrics().density;
		LinearLayout card = new LinearLayout(this);
		card.setOrientation(LinearLayout.VERTICAL);
		card.setGravity(Gravity.CENTER_HORIZONTAL);
		int padH = (int) (14 * scale);
		int padV = (int) (10 * scale);
		card.setPadding(padH, padV, padH, padV);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xCC1A1A1A);
		background.setCornerRadius(10 * scale);
		card.setBackground(background);
		card.setLayoutParams(new FrameLayout.LayoutParams(widthUnits > 0 ? (int) (widthUnits * scale) : -2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
		return card;
	}

	/** Puts {@code card} on the screen (top centre, or where the command places it) in place of any card before it, as the card of {@code command}. */
	public final void showCommandCard(LinearLayout card, DanmakuCommand command) {
		LinearLayout previous = commandCard;
		if (previous != null && previous.getParent() instanceof ViewGroup) {
			((ViewGroup) previous.getParent()).removeView(previous);
		}
		mainHandler.removeCallbacks(commandDismissTask);
		if (rootView == null) {
			return;
		}
		FrameLayout.LayoutParams params = card.getLayoutParams() instanceof FrameLayout.LayoutParams
				? (FrameLayout.LayoutParams) card.getLayoutParams()
				: new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		params.topMargin = (int) (24 * getResources().getDisplayMetrics().density);
		rootView.addView(card, params);
		commandCard = card;
		activeCommand = command;
		// A command with a place of its own (posX/posY on the 667x375 screen of the command) moves its card there once laid out.
		org.json.JSONObject extra = command != null ? command.extra : null;
		if (extra != null && extra.has("posX") && extra.has("posY")) {
			activeOverlay = card;
			rootView.post(new app.core.OverlayPositionTask(this, card, rootView, (float) extra.optDouble("posX"), (float) extra.optDouble("posY")));
		}
	}

	/** The card that shows goes away after {@code delayMs} (a newer card or dismissal cancels it). */
	public final void scheduleCommandDismiss(long delayMs) {
		mainHandler.removeCallbacks(commandDismissTask);
		mainHandler.postDelayed(commandDismissTask, delayMs);
	}

	/** Takes the command card off the screen and ends its countdown. */
	public final void dismissCommandCard() {
		mainHandler.removeCallbacks(commandDismissTask);
		android.animation.ValueAnimator animator = commandTimerAnimator;
		if (animator != null) {
			animator.cancel();
			commandTimerAnimator = null;
		}
		LinearLayout card = commandCard;
		if (card != null && card.getParent() instanceof ViewGroup) {
			((ViewGroup) card.getParent()).removeView(card);
		}
		if (activeOverlay == card) {
			activeOverlay = null;
		}
		commandCard = null;
		gradeCard = null;
		gradeOverlay = null;
		activeCommand = null;
		attentionViews = new ArrayList();
		voteOptionViews = new ArrayList();
		voteOptionCount = 0;
	}

	/** Makes {@code card} the grade card the D-pad rates on; the focus starts on its first star. */
	public final void bindGradeCard(LinearLayout card) {
		gradeCard = card;
		gradeOverlay = card;
		gradeFocusIndex = 0;
	}

	/** The grade card {@code view} stands again (a failed submit): the D-pad is back on the star picked (gradeSelection). */
	public final void showGradeOverlay(View view) {
		gradeOverlay = view;
		view.setVisibility(View.VISIBLE);
		if (view == gradeCard) {
			gradeFocusIndex = Math.max(0, gradeSelection);
		}
	}

	/** Marks the attention part at attentionFocusIndex (theme-coloured frame); the others stand plain. */
	public final void updateAttentionFocus() {
		highlightFocus(attentionViews, attentionFocusIndex);
	}

	/** Marks the vote option at voteFocusIndex; the others stand plain. */
	public final void updateVoteFocus() {
		voteFocusIndex = Math.max(0, Math.min(voteFocusIndex, voteOptionViews.size() - 1));
		highlightFocus(voteOptionViews, voteFocusIndex);
	}

	/** Gives the view at {@code index} of {@code views} the theme-coloured focus stroke, and the others their plain one. */
	public final void highlightFocus(List views, int index) {
		int stroke = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < views.size(); i++) {
			View view = (View) views.get(i);
			boolean focused = i == index;
			if (view.getBackground() instanceof GradientDrawable) {
				((GradientDrawable) view.getBackground()).setStroke(focused ? stroke : stroke / 2, focused ? themeColor : 0x66FFFFFF);
			} else {
				GradientDrawable background = new GradientDrawable();
				background.setShape(GradientDrawable.OVAL);
				background.setColor(focused ? withAlpha(themeColor, 200) : 0);
				view.setBackground(background);
			}
			view.setScaleX(focused ? 1.1F : 1.0F);
			view.setScaleY(focused ? 1.1F : 1.0F);
		}
	}

	/** The resolved urls play: the primary as the stream, the secondary as its audio, from the resume position. */
	public final void onResolveSucceeded() {
		loadStream(resolvedPrimaryUrl, false, resolvedSecondaryUrl, resumePositionMs, null, false, 0L);
	}

	/** Nothing could be resolved to play. */
	public final void onResolveFailed() {
		showPlaybackError(getString(R.string.player_error_fetch_url));
	}

	/** The episode list changed: an open episodes page of the side panel is built again from it. */
	public final void refreshPlaylist() {
		CommentPanel panel = commentPanel;
		if (panel != null && panel.isShowing() && "episodes".equals(panel.currentTag)) {
			openEpisodePanel();
		}
	}

	/** The title of the entry at episodeIndex (titleList) and the control row show the current state. */
	public final void updateUi() {
		if (episodeIndex >= 0 && episodeIndex < titleList.size()) {
			setVideoTitle(String.valueOf(titleList.get(episodeIndex)));
		}
		refreshControls();
	}

	/**
	 * The key settings page of the side panel: one row per key (OK held, up, up held, down, down
	 * held, left, right, menu) with its action, each opening the list of actions (OptionsBuilder of
	 * its index); then the re-press mode and its debounce, and the key test (PlayerMenuAction 28).
	 */
	public final ArrayList buildKeyActionItems() {
		ArrayList labels = new ArrayList();
		for (int id : ActionLabels.actionLabelIds) {
			labels.add(getString(id));
		}
		ArrayList items = new ArrayList();
		items.add(keyActionItem("ka_lp", R.string.settings_playback_long_press, AppPrefs.longPressAction(), labels, 0));
		items.add(keyActionItem("ka_up", R.string.player_dpad_up_action, AppPrefs.getIntPref("dpad_up_action", 1), labels, 1));
		items.add(keyActionItem("ka_lpu", R.string.settings_playback_long_press_up, AppPrefs.getIntPref("long_press_up_action", 9), labels, 2));
		items.add(keyActionItem("ka_down", R.string.player_dpad_down_action, AppPrefs.getIntPref("dpad_down_action", 0), labels, 5));
		items.add(keyActionItem("ka_lpd", R.string.settings_playback_long_press_down, AppPrefs.getIntPref("long_press_down_action", 9), labels, 6));
		items.add(keyActionItem("ka_left", R.string.player_dpad_left_action, AppPrefs.getIntPref("dpad_left_action", 13), labels, 3));
		items.add(keyActionItem("ka_right", R.string.player_dpad_right_action, AppPrefs.getIntPref("dpad_right_action", 14), labels, 4));
		items.add(keyActionItem("ka_menu", R.string.settings_playback_menu_key, AppPrefs.playerMenuKeyAction(), labels, 7));
		int mode = AppPrefs.getIntPref("dpad_repress_mode", 1);
		String standard = getString(R.string.key_test_result_standard);
		String repress = getString(R.string.key_test_result_repress, Integer.valueOf(AppPrefs.dpadRepressDebounceMs()));
		ArrayList modes = new ArrayList();
		modes.add(new SaveResult(Integer.valueOf(1), standard));
		modes.add(new SaveResult(Integer.valueOf(2), repress));
		items.add(new CommentItem("ka_repress_mode", getString(R.string.repress_mode_title), mode == 2 ? repress : standard, 0, false, null, null, 0, 0, null,
				new DispatchTask2(this, modes, 21), 0));
		if (mode == 2) {
			boolean manual = AppPrefs.getBoolPref("dpad_repress_debounce_manual", false);
			items.add(new CommentItem("ka_repress_debounce", getString(R.string.repress_debounce_title),
					manual ? AppPrefs.dpadRepressDebounceMs() + " ms" : getString(R.string.repress_debounce_auto), 0, false, null, null, 0, 0, null,
					new PlayerMenuAction(this, 27), 0));
		}
		items.add(new CommentItem("ka_key_test", getString(R.string.key_test_title), null, 0, false, null, null, 0, 0, null, new PlayerMenuAction(this, 28), 0));
		return items;
	}

	/** A row of the key settings page: the key's title, the label of its action, the action list (OptionsBuilder {@code page}) on click. */
	public final CommentItem keyActionItem(String id, int titleRes, int action, ArrayList labels, int page) {
		String value = action >= 0 && action < labels.size() ? (String) labels.get(action) : null;
		return new CommentItem(id, getString(titleRes), value, 0, false, null, null, 0, 0, null, new OptionsBuilder(this, labels, page), 0);
	}

	/** How much one press moves a value row of the side panel: 1, then 2 and 5 while the key is held. */
	public final double adjustStep() {
		return keyRepeatCount >= 20 ? 5.0 : keyRepeatCount >= 8 ? 2.0 : 1.0;
	}

	/** The danmaku settings (opacity, font size, area, crossing time, hidden kinds) go to the danmaku view. */
	public final void applyDanmakuPrefs() {
		DanmakuView view = danmakuView;
		if (view == null) {
			return;
		}
		java.util.HashMap style = new java.util.HashMap();
		style.put("opacity", Double.valueOf(AppPrefs.danmakuOpacity()));
		style.put("fontSize", Double.valueOf(AppPrefs.danmakuFontSize()));
		style.put("area", Double.valueOf(AppPrefs.danmakuArea()));
		style.put("duration", Double.valueOf(AppPrefs.danmakuSpeed()));
		style.put("trackHeightMultiplier", Double.valueOf(AppPrefs.trackHeightMultiplier()));
		style.put("strokeWidth", Double.valueOf(AppPrefs.nativeDanmakuStrokeWidth()));
		style.put("strokeAlphaMin", Integer.valueOf(AppPrefs.nativeDanmakuStrokeAlphaMin()));
		view.applyStyle(style);
		applyDanmakuTypeFilters();
	}

	/** The top and bottom danmaku are hidden or shown by their settings. */
	public final void applyDanmakuTypeFilters() {
		DanmakuView view = danmakuView;
		if (view != null) {
			view.hideTop = AppPrefs.getBoolPref("hide_top_danmaku", false);
			view.hideBottom = AppPrefs.getBoolPref("hide_bottom_danmaku", false);
		}
	}

	/**
	 * Runs the key action {@code action} (its index in ActionLabels.actionLabelIds); {@code longPress}
	 * tells a held key from a press. 9 is "none". 7 and 22 send a like-coin-favourite (as the video
	 * page's held Like), 23 shares as the video page's Share, 24 opens the uploader's space.
	 */
	public final void performKeyAction(int action, boolean longPress) {
		switch (action) {
			case 0:
				showControls();
				return;
			case 1:
				showDanmakuMenu();
				return;
			case 2:
				openSettingsMenu();
				return;
			case 3:
				openEpisodePanel();
				return;
			case 4: {
				CommentPanel panel = commentPanel;
				if (panel != null) {
					panel.show(aid, 1, videoTitle);
				}
				return;
			}
			case 5:
				showUploaderPage();
				return;
			case 6:
				showRelated();
				return;
			case 8:
				startSpeedHold();
				return;
			case 11:
				playPrevious();
				return;
			case 12:
				playNext();
				return;
			case 13:
				seekStep(false);
				return;
			case 14:
				seekStep(true);
				return;
			case 15:
				refreshPlayback();
				return;
			case 16:
				toggleDanmaku();
				return;
			case 17:
				toggleSubtitles();
				return;
			case 18:
				toggleStatsOverlay();
				return;
			case 10:
				takeScreenshot();
				return;
			case 19:
				handleInteraction(InteractionType.LIKE);
				return;
			case 20:
				handleInteraction(InteractionType.COIN);
				return;
			case 21:
				handleInteraction(InteractionType.FAV);
				return;
			case 7:
			case 22: {
				long videoAid = aid;
				executor.execute(() -> {
					boolean ok = BilibiliApi.tripleVideo(videoAid);
					mainHandler.post(() -> {
						if (ok) {
							liked = true;
							favorited = true;
						}
						Toast.makeText(this, ok ? R.string.video_detail_triple_done : R.string.common_action_failed, Toast.LENGTH_SHORT).show();
					});
				});
				return;
			}
			case 23: {
				long videoAid = aid;
				String videoBvid = bvid;
				executor.execute(() -> BilibiliApi.shareVideo(videoAid, videoBvid));
				VideoDetailActivity.showLinkDialog(this, "https://www.bilibili.com/video/" + videoBvid);
				return;
			}
			case 24: {
				VideoInfo info = videoInfo;
				if (info != null && info.ownerMid > 0) {
					new app.core.PlayerCallback2(this, 1).invoke(Long.valueOf(info.ownerMid));
				}
				return;
			}
			default:
				return;
		}
	}

	// ---- plug-in (BLana) sources, sprites, the play-progress curve (TaskRunnable 6/7/10, WorkerTask 17)
	/** The plug-in source that plays (getSource), and the token of its current request; older answers are dropped. */
	public String sourceKey;
	public long requestToken;
	/** The subtitle lines of the source that plays (TaskRunnable 6 hands it the loaded lines). */
	public SubtitleView subtitleSync;
	/** The seek-preview sprite sheets of the source that plays, null until known. */
	public app.core.SpriteCache spriteCache;
	/** Which buckets of the play-progress curve have been watched, and the curves over the two progress bars. */
	public boolean[] watchedFlags = new boolean[0];
	public com.elvetix.bt.views.PbpCurveView curveViewPrimary;
	public com.elvetix.bt.views.PbpCurveView curveViewSecondary;

	/**
	 * Background thread: resolves the play url of the page {@code source} through the plug-in's
	 * enabled endpoints in order. Each endpoint's page is opened in the sniffing WebView
	 * (BackgroundTask4 2) for at most {@code seconds} s; {@code onAttempt} hears (endpoint name,
	 * attempt, endpoint count) first. The first url sniffed (the best ranked) answers, with the
	 * endpoint's name as its label; null when no endpoint gives one.
	 */
	public final app.core.SaveResult runPluginRequest(app.core.BlanaPlugin plugin, String source, int seconds, app.core.TripleFunction onAttempt) throws InterruptedException {
		ArrayList endpoints = new ArrayList();
		for (Object item : plugin.config.endpoints) {
			if (((app.core.BLanaEndpoint) item).enabled) {
				endpoints.add(item);
			}
		}
		for (int i = 0; i < endpoints.size(); i++) {
			app.core.BLanaEndpoint endpoint = (app.core.BLanaEndpoint) endpoints.get(i);
			onAttempt.apply(endpoint.name, Integer.valueOf(i + 1), Integer.valueOf(endpoints.size()));
			java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
			java.util.concurrent.atomic.AtomicReference result = new java.util.concurrent.atomic.AtomicReference();
			java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
			mainHandler.post(new app.core.BackgroundTask4(this, seconds * 1000L, endpoint.baseUrl + source, done, result, latch, 2));
			latch.await(seconds + 2L, java.util.concurrent.TimeUnit.SECONDS);
			List urls = (List) result.get();
			if (urls != null && !urls.isEmpty()) {
				return new app.core.SaveResult(urls.get(0), endpoint.name);
			}
		}
		return null;
	}

	/** The plug-in source that plays, or null. */
	public final String getSource() {
		return sourceKey;
	}

	/** A sniffed or prefetched url that plays: http(s) and a stream format (m3u8, mp4, flv, mpd). */
	public static boolean isValidEntry(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
			return false;
		}
		String lower = url.toLowerCase(java.util.Locale.ROOT);
		return lower.contains(".m3u8") || lower.contains(".mp4") || lower.contains(".flv") || lower.contains(".mpd");
	}

	/** The request {@code token} is still the current one and its stream came below the quality asked for. */
	public final boolean isQualityNotReached(long token) {
		StreamInfo stream = streamInfo;
		return token == playRequestId && !destroyed && stream != null && stream.quality < currentQuality;
	}

	/** The user picked CDN host {@code selectedHost}: the stream moves onto it from where it is. */
	public final void onHostSelected() {
		String host = selectedHost;
		if (host != null) {
			switchCdnLine(host, false);
		}
	}

	/** The curves show once the curve data is loaded, in the theme colour, with the watched buckets marked. */
	public final void refreshCurveLayout() {
		boolean shown = pbpLoaded && pbpValue > 0;
		for (com.elvetix.bt.views.PbpCurveView curve : new com.elvetix.bt.views.PbpCurveView[] {curveViewPrimary, curveViewSecondary}) {
			if (curve != null) {
				curve.setThemeColor(themeColor);
				curve.setWatched(shownWatchedFlags());
				curve.setVisibility(shown ? View.VISIBLE : View.GONE);
			}
		}
	}

	/** The watched buckets the curves paint: none while "show_pbp_watched" (SettingsWriter 10) is off. */
	public final boolean[] shownWatchedFlags() {
		return AppPrefs.getBoolPref("show_pbp_watched", true) ? watchedFlags : new boolean[0];
	}

	/** The curves follow the position: the bucket it stands in is marked watched (pbpIndex). */
	public final void refreshTimeline() {
		ExoPlayer current = player;
		long duration = current != null ? current.getDuration() : durationMs;
		if (current == null || duration <= 0) {
			return;
		}
		float fraction = Math.max(0.0F, Math.min(1.0F, current.getCurrentPosition() / (float) duration));
		boolean[] flags = watchedFlags;
		if (flags.length > 0) {
			int index = Math.min(flags.length - 1, (int) (fraction * flags.length));
			flags[index] = true;
			pbpIndex = index;
		}
		for (com.elvetix.bt.views.PbpCurveView curve : new com.elvetix.bt.views.PbpCurveView[] {curveViewPrimary, curveViewSecondary}) {
			if (curve != null) {
				curve.setWatched(shownWatchedFlags());
				curve.setPlaybackFraction(fraction);
			}
		}
	}

	/** The audio page of the side panel: the dub tracks of the stream, the one that plays checked (DispatchTask2 22 picks one). */
	public final List buildAudioTrackMenu() {
		ArrayList items = new ArrayList();
		StreamInfo stream = streamInfo;
		if (stream == null || stream.dubTracks == null) {
			return items;
		}
		int currentId = stream.audioId;
		for (Object item : stream.dubTracks) {
			app.core.AudioTrack2 track = (app.core.AudioTrack2) item;
			items.add(new CommentItem("audio_" + track.id, track.displayName, null, 0, track.id == currentId, null, null, 0, 0, null, new app.core.DispatchTask2(this, track, 22), 0));
		}
		return items;
	}

	// ---- autoplay, votes, seek-preview thumbnails
	/** The next video starts as autoplay (PlaybackResultCallback2); the autoplay session its answer must match. */
	public boolean autoplayPending;
	public long autoplaySession;
	/** The option voted for, by command id, so a vote card is answered once. */
	public final java.util.HashMap votedOptions = new java.util.HashMap();
	/** The seek-preview picture over the progress bar, made on first use. */
	public android.widget.ImageView thumbnailView;

	/** The vote of the command card that shows was counted for option {@code optionIndex}. */
	public final void markVoted(int optionIndex) {
		DanmakuCommand command = activeCommand;
		if (command != null) {
			votedOptions.put(Long.valueOf(command.commandId), Integer.valueOf(optionIndex));
		}
	}

	/** The seek-preview picture of {@code timestampMs} shows over the progress bar. */
	public final void showThumbnail(long timestampMs, android.graphics.Bitmap bitmap) {
		android.widget.ImageView view = thumbnailView;
		if (view == null) {
			if (rootView == null) {
				return;
			}
			view = new android.widget.ImageView(this);
			view.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			float density = getResources().getDisplayMetrics().density;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (240 * density), (int) (135 * density), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			params.bottomMargin = (int) (96 * density);
			rootView.addView(view, params);
			thumbnailView = view;
		}
		view.setImageBitmap(bitmap);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * The sprite tile of {@code positionMs} shows over the progress bar: at once when its sheet is
	 * loaded, else ThumbnailTask loads it on the executor (one pending place, its position the token).
	 */
	public final void requestThumbnail(long positionMs) {
		app.core.SpriteCache cache = spriteCache;
		if (cache == null || cache.findTile(positionMs) == null) {
			showThumbnailFallback(positionMs);
			return;
		}
		android.graphics.Bitmap tile = cache.getTile(positionMs);
		if (tile != null) {
			showThumbnail(positionMs, tile);
			return;
		}
		pendingThumbRequest = positionMs;
		pendingThumbTokens.put(Integer.valueOf(0), Long.valueOf(positionMs));
		executor.execute(new app.core.ThumbnailTask(cache, positionMs, this, thumbRequestId, 0, positionMs, thumbSessionId));
	}

	/** The seek-preview sprite sheets of part {@code cid} (x/player/videoshot, on the executor), or null when it has none. */
	public static app.core.VideoShot loadVideoShot(long aid, long cid) {
		String raw = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/player/videoshot?aid=" + aid + "&cid=" + cid + "&index=1", HttpHeaders.build(true, false));
		try {
			org.json.JSONObject data = raw != null ? new org.json.JSONObject(raw).optJSONObject("data") : null;
			org.json.JSONArray images = data != null ? data.optJSONArray("image") : null;
			org.json.JSONArray index = data != null ? data.optJSONArray("index") : null;
			if (images == null || index == null) {
				return null;
			}
			ArrayList urls = new ArrayList();
			for (int i = 0; i < images.length(); i++) {
				urls.add(BilibiliApi.withHttpsScheme(images.optString(i)));
			}
			// The tiles' times in seconds, as SpriteCache.locate compares them.
			ArrayList times = new ArrayList();
			for (int i = 0; i < index.length(); i++) {
				times.add(Double.valueOf(index.optDouble(i)));
			}
			return new app.core.VideoShot(urls, times, data.optInt("img_x_len"), data.optInt("img_y_len"), data.optInt("img_x_size"), data.optInt("img_y_size"));
		} catch (Exception e) {
			Log.w("NativePlayer", "video shot of cid " + cid + " unreadable", e);
			return null;
		}
	}

	/** No picture exists for {@code timestampMs}: the preview goes away (the time label alone shows). */
	public final void showThumbnailFallback(long timestampMs) {
		android.widget.ImageView view = thumbnailView;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/** A preview answer came for an older position or session: with none left pending, no request is pending. */
	public final void onThumbnailDiscarded() {
		if (pendingThumbTokens.isEmpty()) {
			pendingThumbRequest = -1L;
		}
	}

	// ---- the interaction entries (follow, home, replay, like, coin, favourite)
	/** What the D-pad moves over on the overlay; the entries offered, and the one chosen. */
	public app.core.OverlayControlMode controlMode = app.core.OverlayControlMode.CONTROLS;
	public List interactionEntries = new ArrayList(java.util.Arrays.asList(InteractionType.values()));
	public int selectedEntryIndex;

	/** Touch: the entry's view {@code anchor} takes the focus. */
	public final void openEntryMenu(View anchor) {
		anchor.requestFocus();
	}

	/** Keys: the controls show, so the D-pad stands on the entries. */
	public final void focusInteractionBar() {
		showControls();
	}

	/**
	 * Runs interaction {@code type}: replay from the start, back home, the uploader's space; like
	 * (PlayerPostRunnable 0), a coin (PlayerTask5 2) and the favourite folder picker (PlayerTask5 13).
	 */
	public final void handleInteraction(InteractionType type) {
		switch (type) {
			case REPLAY: {
				ExoPlayer current = player;
				seekTo(0L, false);
				if (current != null) {
					current.play();
				}
				return;
			}
			case HOME:
				exitPlayer();
				return;
			case LIKE:
				if (!likeRequestPending) {
					likeRequestPending = true;
					executor.execute(new app.core.PlayerPostRunnable(0, aid, this, !liked));
				}
				return;
			case COIN:
				if (!coinRequestPending) {
					coinRequestPending = true;
					executor.execute(new PlayerTask5(aid, this, 2));
				}
				return;
			case FAV:
				if (!favoriteLoading) {
					favoriteLoading = true;
					executor.execute(new PlayerTask5(aid, this, 13));
				}
				return;
			case FOLLOW: {
				VideoInfo info = videoInfo;
				if (info != null) {
					new app.core.PlayerEventHandler(this, 0).apply(Long.valueOf(info.ownerMid), info.ownerName == null ? "" : info.ownerName, info.ownerFace == null ? "" : info.ownerFace);
				}
				return;
			}
			default:
				new app.core.PlayerCommand(this, 9).invoke();
				return;
		}
	}

	// ---- panels, popups and card focus the player's tasks use (PlayerTask7, PlayerTask8, PlayerMenuCallable)

	/** The panel shown over the player by showPopup(View, ...) (the favourite picker), else null. */
	public PopupWindow panelPopup;
	/** The last toast of the player, so PlayerTask3 12 can take it away early. */
	public Toast activeToast;

	/**
	 * The frame of a panel over the player: a vertical column on a dark rounded background, its
	 * padding scaled by {@code scale} (screen width / 960) and the font scale.
	 */
	public final LinearLayout createPanelLayout(float scale, float fontScale) {
		LinearLayout panel = new LinearLayout(this);
		panel.setOrientation(LinearLayout.VERTICAL);
		int pad = (int) (16.0f * scale * fontScale);
		panel.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xF0202024);
		background.setCornerRadius(12.0f * scale);
		panel.setBackground(background);
		return panel;
	}

	/** A focusable button of a panel with the text {@code label}. */
	public final TextView createActionButton(float scale, float fontScale, String label) {
		TextView button = new TextView(this);
		button.setText(label);
		button.setTextColor(-1);
		app.core.ViewUtils.setTextSizeSp(16.0f * fontScale, button);
		button.setGravity(Gravity.CENTER);
		int padH = (int) (18.0f * scale);
		int padV = (int) (6.0f * scale);
		button.setPadding(padH, padV, padH, padV);
		button.setFocusable(true);
		button.setClickable(true);
		app.core.ViewUtils.applyFocusStyle(button);
		return button;
	}

	/**
	 * Shows {@code content} as a panel in the middle of the player. The menu key runs
	 * {@code onConfirm}; when the panel goes (back key, or dismissed by its own action)
	 * {@code onDismiss} runs and the focus goes back to the player.
	 */
	public final void showPopup(View content, ItemSource onConfirm, ItemSource onDismiss) {
		PopupWindow old = panelPopup;
		if (old != null) {
			old.dismiss();
		}
		cancelHideTimer();
		// The frame sees every key of the panel before its rows do, so the menu key confirms from any row.
		FrameLayout frame = new FrameLayout(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && onConfirm != null) {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						onConfirm.invoke();
					}
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
		};
		frame.addView(content);
		PopupWindow window = new PopupWindow(frame, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
		window.setOutsideTouchable(true);
		window.setOnDismissListener(() -> {
			if (panelPopup == window) {
				panelPopup = null;
			}
			if (onDismiss != null) {
				onDismiss.invoke();
			}
			restoreFocus();
		});
		panelPopup = window;
		View anchor = rootView != null ? rootView : getWindow().getDecorView();
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	/**
	 * A list popup (speed, quality): a title line and one focusable row per label, the row at
	 * {@code selected} marked. Choosing a row passes its index to {@code onPick}. Returns the
	 * window and the rows, in the order of the labels.
	 */
	public final SaveResult createListPopup(List labels, int selected, app.core.ValueTransform onPick) {
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xF0202024);
		background.setCornerRadius(pad);
		column.setBackground(background);
		TextView title = new TextView(this);
		title.setTextColor(0xB3FFFFFF);
		title.setTextSize(2, 16.0F);
		title.setPadding(pad, 0, pad, pad / 2);
		column.addView(title);
		ArrayList rows = new ArrayList();
		for (int i = 0; i < labels.size(); i++) {
			final int index = i;
			TextView row = new TextView(this);
			row.setText(String.valueOf(labels.get(i)));
			row.setTextColor(i == selected ? themeColor : -1);
			row.setTextSize(2, 18.0F);
			row.setPadding(pad * 2, pad / 2, pad * 2, pad / 2);
			row.setFocusable(true);
			row.setClickable(true);
			app.core.ViewUtils.applyFocusStyle(row);
			row.setOnClickListener(view -> onPick.invoke(Integer.valueOf(index)));
			column.addView(row, new LinearLayout.LayoutParams(-1, -2));
			rows.add(row);
		}
		android.widget.ScrollView scroll = new android.widget.ScrollView(this);
		scroll.addView(column);
		PopupWindow window = new PopupWindow(scroll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
		window.setOutsideTouchable(true);
		return new SaveResult(window, rows);
	}

	/** Shows a list popup made by createListPopup with the title {@code title}, at the right of the player. */
	public final void showPopup(PopupWindow window, String title) {
		View content = window.getContentView();
		if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
			View column = ((ViewGroup) content).getChildAt(0);
			if (column instanceof ViewGroup && ((ViewGroup) column).getChildAt(0) instanceof TextView) {
				((TextView) ((ViewGroup) column).getChildAt(0)).setText(title);
			}
		}
		View anchor = rootView != null ? rootView : getWindow().getDecorView();
		int margin = (int) (24 * getResources().getDisplayMetrics().density);
		window.showAtLocation(anchor, Gravity.END | Gravity.CENTER_VERTICAL, margin, 0);
	}

	/** The related videos' row (PlayerTask7 4 fills it): the panel, the scroll holding the row, the videos shown. */
	public View relatedPanel;
	public ViewGroup relatedContainer;
	public List relatedItems = new ArrayList();

	/**
	 * The related cards were built again: they take the focus in a row (left/right move along it),
	 * and the first card takes the focus while the panel shows.
	 */
	public final void refreshRelatedList() {
		List cards = relatedCards;
		for (int i = 0; i < cards.size(); i++) {
			View card = (View) cards.get(i);
			if (card.getId() == View.NO_ID) {
				card.setId(View.generateViewId());
			}
			card.setFocusable(true);
		}
		for (int i = 0; i < cards.size(); i++) {
			View card = (View) cards.get(i);
			card.setNextFocusLeftId(((View) cards.get(i > 0 ? i - 1 : i)).getId());
			card.setNextFocusRightId(((View) cards.get(i < cards.size() - 1 ? i + 1 : i)).getId());
		}
		View panel = relatedPanel;
		if (panel != null && panel.getVisibility() == View.VISIBLE && !cards.isEmpty()) {
			((View) cards.get(0)).requestFocus();
		}
	}

	/** The toast shown last goes at once (PlayerTask3 12). */
	public final void dismissToast() {
		Toast toast = activeToast;
		if (toast != null) {
			toast.cancel();
		}
		activeToast = null;
	}

	/** The attention card opens with the D-pad on part {@code index} (PlayerTask8 0). */
	public final void applyPendingIndex(int index) {
		attentionFocusIndex = Math.max(0, Math.min(index, attentionViews.size() - 1));
		updateAttentionFocus();
	}

	/** The grade card stands on star {@code index} (PlayerTask8 1): it is the one picked. */
	public final void applyPendingSelection(int index) {
		gradeSelection = index;
		gradeFocusIndex = Math.max(0, index);
	}

	/** A vote card already voted on opens on the option voted for (PlayerTask8 3). */
	public final void applyPendingPosition(int index) {
		if (index < 0) {
			return;
		}
		markVoted(index);
		voteFocusIndex = index;
		updateVoteFocus();
	}

	/**
	 * The "more" page of the side panel (PlayerMenuCallable's other kinds): the pages the settings
	 * page does not list - CDN lines, subtitles, AI dub, the stats overlay and the media info.
	 */
	public final void openMorePanel() {
		CommentPanel panel = commentPanel;
		if (panel == null) {
			return;
		}
		cancelHideTimer();
		ArrayList items = new ArrayList();
		items.add(new CommentItem("cdn_lines", getString(R.string.player_cdn_settings), selectedHost, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 0), 0));
		items.add(new CommentItem("subtitle", getString(R.string.player_subtitle_settings), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 3), 0));
		items.add(new CommentItem("ai_dub", getString(R.string.player_ai_dub_settings), null, 0, false, null, null, 0, 0, null, new PlayerMenuCallable(this, 8), 0));
		items.add(new CommentItem("chapters", getString(R.string.player_chapters), null, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			CommentPanel.pushPage$default(commentPanel, getString(R.string.player_chapters), buildChapterItems(), 0, "chapters", 4);
			return MediaHelper.UNIT;
		}, 0));
		items.add(new CommentItem("stats", getString(R.string.player_key_action_stats_toggle), null, 0, statsVisible, null, null, 0, 0, null, new PlayerMenuAction(this, 9), 0));
		items.add(new CommentItem("media_info", getString(R.string.player_detail_field_honor), null, 0, false, null, null, 0, 0, null, new PlayerMenuAction(this, 11), 0));
		CommentPanel.showPage(panel, getString(R.string.player_settings_title), items, 0, "more", 0);
	}

	/**
	 * The subtitle page: subtitles on/off (PlayerMenuCallable 25) and the style page; each row
	 * rebuilds the page it is on.
	 */
	public final List buildSubtitleItems() {
		ArrayList items = new ArrayList();
		items.add(new CommentItem("subtitle_enabled", getString(R.string.player_key_action_subtitle_toggle), null, 0, AppPrefs.isSubtitleEnabled(), null, null, 0, 0, null, (ItemSource) () -> {
			toggleSubtitles();
			CommentPanel panel = commentPanel;
			if (panel != null) {
				panel.setItems(buildSubtitleItems());
			}
			return MediaHelper.UNIT;
		}, 0));
		SubtitleView primary = subtitleSync;
		String languageLabel = primary != null && primary.selectedIndex >= 0 && primary.selectedIndex < ((List) primary.tracks).size()
				? ((app.core.SubtitleTrack) ((List) primary.tracks).get(primary.selectedIndex)).getLabel() : null;
		items.add(new CommentItem("subtitle_language", getString(R.string.player_subtitle_language), languageLabel, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			CommentPanel panel = commentPanel;
			if (panel != null) {
				CommentPanel.pushPage$default(panel, getString(R.string.player_subtitle_language), buildSubtitleLanguageItems(), 0, "subtitle_language", 4);
			}
			return MediaHelper.UNIT;
		}, 0));
		items.add(new CommentItem("subtitle_secondary", getString(R.string.player_subtitle_secondary), null, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			CommentPanel panel = commentPanel;
			if (panel != null) {
				CommentPanel.pushPage$default(panel, getString(R.string.player_subtitle_secondary), buildDualSubtitleSubmenu(), 0, "subtitle_secondary", 4);
			}
			return MediaHelper.UNIT;
		}, 0));
		items.add(new CommentItem("subtitle_style", getString(R.string.player_subtitle_style), null, 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			CommentPanel panel = commentPanel;
			if (panel != null) {
				CommentPanel.pushPage$default(panel, getString(R.string.player_subtitle_style), buildSubtitleSettingsItems(), 0, "subtitle_style", 4);
			}
			return MediaHelper.UNIT;
		}, 0));
		// Colour and place of the main line: their option pages (SubtitleOptionsFunction 0/1) come back to this page.
		items.add(new CommentItem("subtitle_color", getString(R.string.player_subtitle_color), null, 0, false, null, null, 0, 0, null,
				new app.core.SubtitleOptionsFunction(this, AppPrefs.subtitleColorLabels(), "", 0, new app.core.PlayerMenuFunction(this, 5), 0), 0));
		items.add(new CommentItem("subtitle_position", getString(R.string.player_subtitle_position), null, 0, false, null, null, 0, 0, null,
				new app.core.SubtitleOptionsFunction(this, AppPrefs.subtitlePositionLabels(), "", 0, new app.core.PlayerMenuFunction(this, 5), 1), 0));
		items.add(subtitleSizeRow("subtitle_size_down", R.string.player_subtitle_size_down, -1));
		items.add(subtitleSizeRow("subtitle_size_up", R.string.player_subtitle_size_up, 1));
		items.add(subtitleOpacityRow("subtitle_bg_down", R.string.player_subtitle_bg_down, -1));
		items.add(subtitleOpacityRow("subtitle_bg_up", R.string.player_subtitle_bg_up, 1));
		return items;
	}

	/** A background row of the subtitle page: the main line's background opacity (shown) moves {@code steps} steps (SubtitleSettingsListener 1); the page shows the new value. */
	public final CommentItem subtitleOpacityRow(String id, int title, int steps) {
		return new CommentItem(id, getString(title), Math.round(app.core.UtilsKt.coerceInDouble(AppPrefs.getDoublePref(0.6, AppPrefs.subtitleBgOpacityKey), 0.1, 1.0) * 100) + "%", 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			new app.core.SubtitleSettingsListener(0, 1, this).invoke(Integer.valueOf(steps));
			commentPanel.setItems(buildSubtitleItems());
			return MediaHelper.UNIT;
		}, 0);
	}

	/** A size row of the subtitle page: the main line's size (shown) moves {@code steps} steps (SubtitleSettingsListener 0); the page shows the new size. */
	public final CommentItem subtitleSizeRow(String id, int title, int steps) {
		return new CommentItem(id, getString(title), Math.round(AppPrefs.getDoublePref(28.0, "subtitle_font_size")) + "sp", 0, false, null, null, 0, 0, null, (ItemSource) () -> {
			new app.core.SubtitleSettingsListener(0, 0, this).invoke(Integer.valueOf(steps));
			commentPanel.setItems(buildSubtitleItems());
			return MediaHelper.UNIT;
		}, 0);
	}

	/** The subtitle style page: the fade switch (PlayerMenuAction's default kind flips it and rebuilds this page). */
	public final List buildSubtitleSettingsItems() {
		ArrayList items = new ArrayList();
		items.add(new CommentItem("subtitle_fade", getString(R.string.player_subtitle_fade), null, 0, AppPrefs.isSubtitleFadeEnabled(), null, null, 0, 0, null, new PlayerMenuAction(this, -1), 0));
		return items;
	}

	/**
	 * The AI dub page: "off" and the dubbed languages of the stream; the row of the language that
	 * plays is chosen. Choosing a row plays the stream again with that dub (or the original audio).
	 */
	public final List buildAiDubItems() {
		ArrayList items = new ArrayList();
		DubAudioTrack current = dubState == LoadState.OFF ? null : dubTrack;
		items.add(new CommentItem("ai_dub_off", getString(R.string.player_no), null, 0, current == null, null, null, 0, 0, null, (ItemSource) () -> {
			selectDub(null);
			return MediaHelper.UNIT;
		}, 0));
		StreamInfo stream = streamInfo;
		if (stream != null) {
			for (Object item : stream.dubTracks) {
				app.core.AudioTrack2 track = (app.core.AudioTrack2) item;
				boolean on = current != null && track.language != null && track.language.equals(current.language);
				String label = track.displayName != null && track.displayName.length() > 0 ? track.displayName : track.language;
				items.add(new CommentItem("ai_dub_" + track.language, label, null, 0, on, null, null, 0, 0, null, (ItemSource) () -> {
					selectDub(track);
					return MediaHelper.UNIT;
				}, 0));
			}
		}
		return items;
	}

	/** Plays the stream again with the dub {@code track} (null: the original audio); the AI dub page is rebuilt. */
	public final void selectDub(app.core.AudioTrack2 track) {
		if (track == null) {
			dubTrack = null;
			dubState = LoadState.OFF;
		} else {
			dubTrack = new DubAudioTrack(track.id, null, null, 0, track.url, track.language, null);
			dubState = LoadState.LOADING;
		}
		CommentPanel panel = commentPanel;
		if (panel != null && "ai_dub".equals(panel.currentTag)) {
			panel.setItems(buildAiDubItems());
		}
		switchQuality(currentQuality, null);
	}

	/**
	 * The CDN line page: one row per host of the stream (the one that plays chosen), each with its
	 * measured speed when {@code results} (LineResult by host) has one, or "..." while
	 * {@code probing}. Choosing a row moves the stream to that host.
	 */
	public final List buildCdnLineItems(Map results, boolean probing) {
		ArrayList items = new ArrayList();
		StreamInfo stream = streamInfo;
		if (stream == null) {
			return items;
		}
		String playing = selectedHost != null ? selectedHost : MediaUtils.extractHost(getCurrentStreamUrl() != null ? getCurrentStreamUrl() : "");
		java.util.LinkedHashSet hosts = new java.util.LinkedHashSet();
		for (Object url : StreamUrls.collectStreamUrls(stream.rawJson != null ? stream.rawJson : stream.json)) {
			String host = StreamUrls.getHostPort(String.valueOf(url));
			if (host != null) {
				hosts.add(host);
			}
		}
		for (Object entry : hosts) {
			String host = (String) entry;
			app.core.LineResult result = results != null ? (app.core.LineResult) results.get(host) : null;
			String speed = result != null ? (result.ok && result.speedKbps != null ? result.speedKbps + " kbps" : "✖") : probing ? "…" : null;
			items.add(new CommentItem("cdn_" + host, host, speed, 0, host.equals(playing), null, null, 0, 0, null, (ItemSource) () -> {
				selectedHost = host;
				switchCdnLine(host, true);
				closeMenu(false);
				return MediaHelper.UNIT;
			}, 0));
		}
		return items;
	}

	/**
	 * Measures each CDN host of the stream on the executor (ListLoaderTask -> MediaHelper.probeCdnUrls);
	 * the CDN line page of {@code serial} shows the speeds as they come (ResultRunnable 0).
	 */
	public final void probeCdnLines(final int serial) {
		StreamInfo stream = streamInfo;
		if (stream == null) {
			return;
		}
		cdnRequestSeq = serial;
		executor.execute(new app.core.ListLoaderTask(stream.rawJson != null ? stream.rawJson : stream.json, stream.quality, stream.codecs, null, this, serial, videoSessionId));
	}

	/** The uploader's page of the side panel: loaded on the executor (PlayerTask5 1), shown by PlayerResultTask 13. */
	public final void showUploaderPage() {
		VideoInfo info = videoInfo;
		if (info == null || info.ownerMid <= 0) {
			return;
		}
		executor.execute(new PlayerTask5(info.ownerMid, this, 1));
	}

	// ---- sponsor segments (the segment-skip plug-in, segmentSettings)

	/** The skip segments of the video that plays (each {start, end} in ms, category, UUID, actionType). */
	public List sponsorSegments = new ArrayList();
	/** The segment the skip button offers, else null. */
	public org.json.JSONObject offeredSegment;
	/** The periodic segment check (PlayerTask3 8) while it is scheduled. */
	public PlayerTask3 segmentCheckTask;

	/**
	 * Loads the skip segments of {@code bvid} from the plug-in's servers (host names only) on the
	 * executor; the segment check then starts.
	 */
	public final void loadSponsorSegments(final String videoId, final long cid) {
		final app.core.SponsorBlockPlugin plugin = segmentSettings;
		if (plugin == null || !plugin.config.enabled || videoId == null || videoId.length() == 0) {
			return;
		}
		final long requestId = playRequestId;
		executor.execute(() -> {
			ArrayList found = new ArrayList();
			for (Object base : app.core.SponsorBlockPlugin.apiUrls) {
				String api = String.valueOf(base);
				String host = MediaUtils.extractHost(api);
				// Servers named by a bare IP address are not called.
				if (host == null || host.matches("[0-9.]+")) {
					continue;
				}
				String raw = BilibiliApi.httpGet(8000, api + "/skipSegments?videoID=" + BilibiliApi.urlEncode(videoId) + (cid > 0 ? "&cid=" + cid : ""), new java.util.HashMap());
				if (raw == null) {
					continue;
				}
				try {
					org.json.JSONArray list = new org.json.JSONArray(raw);
					for (int i = 0; i < list.length(); i++) {
						org.json.JSONObject item = list.optJSONObject(i);
						org.json.JSONArray range = item != null ? item.optJSONArray("segment") : null;
						if (range == null || range.length() < 2) {
							continue;
						}
						item.put("startMs", (long) (range.optDouble(0) * 1000.0));
						item.put("endMs", (long) (range.optDouble(1) * 1000.0));
						found.add(item);
					}
					break;
				} catch (Exception e) {
					Log.w("NativePlayer", "skip segments of " + videoId + " unreadable", e);
				}
			}
			runOnUiThread(() -> {
				if (requestId != playRequestId || destroyed) {
					return;
				}
				sponsorSegments = found;
				updateSponsorBar();
				logOverlay().info("segments  ▶ " + found.size());
				mainHandler.post(new PlayerTask3(this, 8));
			});
		});
	}

	/**
	 * The segment overlay follows the position: inside a segment of a skipped category (and at
	 * least the plug-in's threshold long) it is skipped at once with auto-skip, else the skip
	 * button shows; the label names a whole-video category while the plug-in shows that label.
	 */
	public final void updateSegmentOverlay() {
		app.core.SponsorBlockPlugin plugin = segmentSettings;
		ExoPlayer current = player;
		if (plugin == null || current == null) {
			return;
		}
		long position = current.getCurrentPosition();
		org.json.JSONObject inside = null;
		String fullCategory = null;
		for (Object entry : sponsorSegments) {
			org.json.JSONObject segment = (org.json.JSONObject) entry;
			String category = segment.optString("category", "");
			if ("full".equals(segment.optString("actionType", ""))) {
				fullCategory = category;
				continue;
			}
			long start = segment.optLong("startMs");
			long end = segment.optLong("endMs");
			boolean skipped = Boolean.TRUE.equals(plugin.config.categories.get(category));
			if (skipped && end - start >= plugin.config.threshold * 1000L && position >= start && position < end - 500L) {
				inside = segment;
				break;
			}
		}
		TextView label = segmentLabel;
		if (label != null) {
			if (fullCategory != null && plugin.config.showFullVideoLabel) {
				label.setText(categoryLabel(fullCategory));
				label.setVisibility(View.VISIBLE);
			} else {
				label.setVisibility(View.GONE);
			}
		}
		offeredSegment = inside;
		LinearLayout button = skipButton;
		if (inside != null && plugin.config.autoSkip && !plugin.skippedSegmentIds.contains(inside.optString("UUID", ""))) {
			skipCurrentSegment();
			return;
		}
		if (button != null) {
			button.setVisibility(inside != null ? View.VISIBLE : View.GONE);
		}
	}

	/** The segment check runs again in half a second while the plug-in is on. */
	public final void scheduleSegmentCheck() {
		PlayerTask3 task = segmentCheckTask;
		if (task != null) {
			mainHandler.removeCallbacks(task);
		}
		if (segmentSettings == null || destroyed || sponsorSegments.isEmpty()) {
			segmentCheckTask = null;
			return;
		}
		PlayerTask3 next = new PlayerTask3(this, 8);
		segmentCheckTask = next;
		mainHandler.postDelayed(next, 500L);
	}

	/** Playback jumps past the offered segment; the plug-in counts it as skipped. */
	public final void skipCurrentSegment() {
		org.json.JSONObject segment = offeredSegment;
		app.core.SponsorBlockPlugin plugin = segmentSettings;
		if (segment == null) {
			return;
		}
		offeredSegment = null;
		if (plugin != null) {
			plugin.addSegmentId(segment.optString("UUID", ""));
		}
		seekTo(segment.optLong("endMs"), false);
		LinearLayout button = skipButton;
		if (button != null) {
			button.setVisibility(View.GONE);
		}
		if (plugin == null || plugin.config.showToast) {
			showToast(getString(R.string.player_sponsor_skipped, categoryLabel(segment.optString("category", ""))));
		}
	}

	/** A segment category by the plug-in's label for it; one it has no label for by its key. */
	public final String categoryLabel(String category) {
		for (Object item : app.core.SponsorBlockPlugin.categories) {
			if (category.equals(((app.core.SaveResult) item).first)) {
				return getString((Integer) ((app.core.SaveResult) item).second);
			}
		}
		return category;
	}

	// ---- touch on the picture

	/** Taps on the picture by screen third (PlayerEventHandler 2 runs the touch action of the zone). */
	public app.core.TapGestureDetector tapDetector;
	/** A long press on the picture holds double speed until the finger lifts. */
	public android.view.GestureDetector gestureDetector;
	/** A touch gesture (the long-press speed hold) runs. */
	public boolean gestureActive;

	/** Starts or ends the touch gesture; ending it ends the speed hold it started. */
	public final void setGestureActive(boolean active) {
		if (!active && gestureActive) {
			stopSpeedHold();
		}
		gestureActive = active;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (tapDetector == null) {
			tapDetector = new app.core.TapGestureDetector(android.view.ViewConfiguration.get(this).getScaledTouchSlop(), null, new app.core.PlayerEventHandler(this, 2), 4);
			gestureDetector = new android.view.GestureDetector(this, new android.view.GestureDetector.SimpleOnGestureListener() {
				@Override
				public void onLongPress(MotionEvent e) {
					app.core.TapGestureDetector taps = tapDetector;
					if (taps != null) {
						taps.consume();
					}
					setGestureActive(true);
					startSpeedHold();
				}
			});
		}
		gestureDetector.onTouchEvent(event);
		if (!gestureActive) {
			tapDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setGestureActive(false);
		}
		return true;
	}

	/** The thumbs-up badge over the picture after a like, made on first use. */
	public android.widget.ImageView likeBadge;

	/**
	 * A badge pops up over the picture and fades (kind 0: the video was liked, a thumbs-up in the
	 * theme colour).
	 */
	public final void showLikeBadge(int kind) {
		FrameLayout root = rootView;
		if (root == null) {
			return;
		}
		android.widget.ImageView badge = likeBadge;
		if (badge == null) {
			badge = new android.widget.ImageView(this);
			int size = (int) (72 * getResources().getDisplayMetrics().density);
			root.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
			likeBadge = badge;
		}
		badge.setImageResource(R.drawable.ic_thumb_up);
		badge.setColorFilter(themeColor);
		badge.animate().cancel();
		badge.setAlpha(0.0F);
		badge.setScaleX(0.6F);
		badge.setScaleY(0.6F);
		badge.setVisibility(View.VISIBLE);
		final android.widget.ImageView shown = badge;
		badge.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(220L).withEndAction(() ->
				shown.animate().alpha(0.0F).setStartDelay(700L).setDuration(300L).withEndAction(() -> shown.setVisibility(View.GONE)).start()).start();
	}

	/** The end-of-video overlays faded out (AnimEndListener): the D-pad is back on the player. */
	public final void onOverlaysHidden() {
		activeOverlay = null;
		restoreFocus();
	}

	/**
	 * An interactive node's stream plays (PlaybackWorker 0, on the executor): the node's part
	 * {@code cid} of video {@code aid} (type {@code type}) becomes the current part - its danmaku
	 * load and the subtitle/sprite loads of the old part are dropped.
	 */
	public final void onPlayerCall(int type, long cid, long aid) {
		runOnUiThread(() -> {
			if (destroyed) {
				return;
			}
			currentCid = cid;
			if (aid > 0) {
				this.aid = aid;
			}
			requestToken++;
			logOverlay().info("interactive  ▶ node cid=" + cid + " aid=" + aid + " type=" + type);
			loadDanmaku();
		});
	}

	/**
	 * The choices of an interactive video (PlayerTickTask 1 shows them at the end of a part) take
	 * the D-pad: up/down mark one (updateHighlight), the centre picks it (its click, TabClickListener 4).
	 */
	public final boolean onChoiceKey(KeyEvent event) {
		InteractiveChoiceController choices = interactiveController;
		if (choices == null || choices.popupView == null) {
			return false;
		}
		List views = (List) choices.baseViews;
		int key = event.getKeyCode();
		if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
			choices.selectedIndex = Math.max(0, Math.min(views.size() - 1, choices.selectedIndex + (key == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1)));
			choices.updateHighlight();
			return true;
		}
		if ((key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) && event.getRepeatCount() == 0) {
			((View) views.get(choices.selectedIndex)).performClick();
			return true;
		}
		return false;
	}

	/**
	 * The second subtitle line's page (PlayerMenuFunction 4): "off", then the part's subtitle
	 * tracks; choosing one loads it into the second line and this page is built again.
	 */
	public final List buildDualSubtitleSubmenu() {
		ArrayList items = new ArrayList();
		if (subtitleViews.size() < 2) {
			return items;
		}
		final SubtitleView secondary = subtitleView(1);
		items.add(new CommentItem("secondary_off", getString(R.string.player_subtitle_secondary_off), null, 0, secondary.selectedIndex < 0,
				null, null, 0, 0, null, (ItemSource) () -> {
			secondary.selectedIndex = -1;
			secondary.visible = false;
			secondary.applyVisibility();
			CommentPanel panel = commentPanel;
			if (panel != null) {
				panel.setItems(buildDualSubtitleSubmenu());
			}
			return MediaHelper.UNIT;
		}, 0));
		List tracks = (List) secondary.tracks;
		for (int i = 0; i < tracks.size(); i++) {
			app.core.SubtitleTrack track = (app.core.SubtitleTrack) tracks.get(i);
			final int index = i;
			items.add(new CommentItem("secondary_" + track.lang, track.getLabel(), null, 0, i == secondary.selectedIndex,
					null, null, 0, 0, null, (ItemSource) () -> {
				secondary.visible = true;
				secondary.fetchLyrics(index, sourceKey, requestToken, new PlayerCommand(this, 27), new PlayerCommand(this, 28));
				CommentPanel panel = commentPanel;
				if (panel != null) {
					panel.setItems(buildDualSubtitleSubmenu());
				}
				return MediaHelper.UNIT;
			}, 0));
		}
		return items;
	}

	/** The subtitle tracks of the part; choosing one loads it into the main line (SwitchTask 1) and goes back to the subtitle page. */
	public final List buildSubtitleLanguageItems() {
		ArrayList items = new ArrayList();
		SubtitleView primary = subtitleSync;
		if (primary == null) {
			return items;
		}
		List tracks = (List) primary.tracks;
		for (int i = 0; i < tracks.size(); i++) {
			app.core.SubtitleTrack track = (app.core.SubtitleTrack) tracks.get(i);
			items.add(new CommentItem("subtitle_" + track.lang, track.getLabel(), null, 0, i == primary.selectedIndex,
					null, null, 0, 0, null, new app.core.SwitchTask(primary, i, this, new app.core.PlayerMenuFunction(this, 5)), 0));
		}
		return items;
	}

	// ---- overlay buttons (the interaction entries: PlayerTouchListener, ClickHandler 15), sponsor bar, online count

	/** The views of the interaction entries, in the order of interactionEntries. */
	public final ArrayList interactionViews = new ArrayList();
	/** The long press of a touched overlay button (PlayerTask3 17) while it waits, else null. */
	public PlayerTask3 longPressTask;

	/**
	 * The row of the interaction entries under the controls (follow, home, replay, like, coin,
	 * favourite): a click runs the entry (ClickHandler 15), a touch focuses it and runs it on release
	 * unless it was held for a long press (PlayerTouchListener).
	 */
	public final LinearLayout buildInteractionBar(int pad) {
		int[] labels = {R.string.video_detail_follow, R.string.sidebar_label_home, R.string.player_entry_replay,
				R.string.video_detail_action_like, R.string.video_detail_action_coin, R.string.video_detail_action_favorite};
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (Object item : interactionEntries) {
			InteractionType entry = (InteractionType) item;
			TextView cell = new TextView(this);
			cell.setText(labels[entry.ordinal()]);
			cell.setTextColor(-1);
			cell.setTextSize(2, 16.0F);
			cell.setPadding(pad, pad / 2, pad, pad / 2);
			cell.setFocusable(true);
			cell.setClickable(true);
			final int index = interactionViews.size();
			cell.setOnFocusChangeListener((v, hasFocus) -> {
				if (hasFocus) {
					controlMode = app.core.OverlayControlMode.BUTTONS;
					selectedEntryIndex = index;
					updateButtonFocus();
					cancelHideTimer();
				}
			});
			cell.setOnClickListener(new app.core.ClickHandler(this, entry, 15));
			cell.setOnTouchListener(new app.core.PlayerTouchListener(this, entry));
			row.addView(cell, new LinearLayout.LayoutParams(-2, -2));
			interactionViews.add(cell);
		}
		return row;
	}

	/** The entry chosen (selectedEntryIndex) is drawn as selected, the others not. */
	public final void updateButtonFocus() {
		for (int i = 0; i < interactionViews.size(); i++) {
			View view = (View) interactionViews.get(i);
			view.setSelected(i == selectedEntryIndex);
			view.setBackgroundColor(i == selectedEntryIndex ? withAlpha(themeColor, 200) : 0);
		}
	}

	/**
	 * A touched overlay button is held as the centre key: after the long-press time PlayerTask3 17
	 * runs the centre key's long-press action.
	 */
	public final void scheduleLongPress() {
		cancelLongPress();
		heldKeyCode = KeyEvent.KEYCODE_DPAD_CENTER;
		longPressHandled = false;
		PlayerTask3 task = new PlayerTask3(this, 17);
		longPressTask = task;
		mainHandler.postDelayed(task, android.view.ViewConfiguration.getLongPressTimeout());
	}

	/** The touch ended: the waiting long press is dropped; true when it had already run (a speed hold it started ends). */
	public final boolean cancelLongPress() {
		PlayerTask3 task = longPressTask;
		if (task != null) {
			mainHandler.removeCallbacks(task);
		}
		longPressTask = null;
		heldKeyCode = -1;
		boolean handled = longPressHandled;
		longPressHandled = false;
		if (handled) {
			stopSpeedHold();
		}
		return handled;
	}

	/** Touch: the touched entry's view takes the focus (ClickHandler 15's touch step). */
	public final void onButtonTouched(View view) {
		openEntryMenu(view);
	}

	/** Runs the entry chosen with selectedEntryIndex. */
	public final void performFocusedButton() {
		if (selectedEntryIndex >= 0 && selectedEntryIndex < interactionEntries.size()) {
			handleInteraction((InteractionType) interactionEntries.get(selectedEntryIndex));
		}
	}

	/** The danmaku mask whose frames show (PlayerTask2 loads it), the segment of its frames, and the frames. */
	public app.core.MaskData loadedMask;
	public int lastMaskIndex = -1;
	public int lastMaskSegment = -1;
	public Object lastMaskData;

	/**
	 * The danmaku mask follows the position: while the mask is on, the frames of the segment that
	 * {@code positionMs} falls in are read on the executor once and go to the danmaku view (PlayerTask6 3).
	 */
	public final void updateMaskAt(long positionMs) {
		app.core.MaskData mask = loadedMask;
		if (mask == null || !AppPrefs.isDanmakuMaskEnabled() || mask.segments.isEmpty()) {
			return;
		}
		int index = 0;
		for (int i = 0; i < mask.segments.size(); i++) {
			if (((long[]) mask.segments.get(i))[0] <= positionMs) {
				index = i;
			}
		}
		if (index == lastMaskSegment) {
			return;
		}
		lastMaskSegment = index;
		final int segment = index;
		final long cid = currentCid;
		executor.execute(() -> {
			ArrayList frames = mask.loadFrames(segment);
			runOnUiThread(() -> {
				if (frames == null || loadedMask != mask || lastMaskSegment != segment || cid != currentCid) {
					return;
				}
				lastMaskIndex = segment;
				lastMaskData = frames;
				new app.core.PlayerTask6(this, frames, cid, new ArrayList(mask.segments), cid, segment).run();
			});
		});
	}

	/** The skip segments of the part along the progress bar ({start, end} ms of each), once the duration is known and while the plug-in shows markers. */
	public com.elvetix.bt.views.SponsorSegmentOverlay sponsorBar;

	public final void updateSponsorBar() {
		com.elvetix.bt.views.SponsorSegmentOverlay bar = sponsorBar;
		app.core.SponsorBlockPlugin plugin = segmentSettings;
		if (bar == null || plugin == null) {
			return;
		}
		ArrayList pairs = new ArrayList();
		for (Object entry : sponsorSegments) {
			org.json.JSONObject segment = (org.json.JSONObject) entry;
			if (!"full".equals(segment.optString("actionType", ""))) {
				pairs.add(new SaveResult(Long.valueOf(segment.optLong("startMs")), Long.valueOf(segment.optLong("endMs"))));
			}
		}
		// The plug-in's "show markers" switch and marker colour decide whether and how they are drawn.
		bar.setVisibility(!plugin.config.showMarkers || pairs.isEmpty() || durationMs <= 0 ? View.GONE : View.VISIBLE);
		bar.setSegmentColor(plugin.config.markerColor);
		bar.setDurationAndSegments((int) durationMs, pairs);
	}

	/** The watcher count of the part, polled while it plays (ProgressPoller -> PlayerTask4's online count). */
	public app.core.ProgressPoller onlinePoller;

	public final void startOnlinePoller(long aid, long cid) {
		app.core.ProgressPoller old = onlinePoller;
		if (old != null) {
			mainHandler.removeCallbacks(old);
		}
		app.core.ProgressPoller poller = new app.core.ProgressPoller(this, aid, cid);
		onlinePoller = poller;
		poller.run();
	}

	// ---- the part's player info (x/player/v2): subtitle tracks, chapters, the story graph

	/** The chapter strip over the progress bar, and the chapters of the part (SubtitleSegment: from/to fractions, title). */
	public com.elvetix.bt.views.ChapterBarView chapterBar;
	public List chapterList = new ArrayList();
	/** The marks of the chapter starts over the progress bar. */
	public com.elvetix.bt.views.ChapterGapOverlay chapterGaps;
	/** The danmaku mask of the part (its segment table), null when the part has none. */
	public app.core.MaskData danmakuMask;
	/** The highlight strip over the progress bar, and the highlights of the part (Resource2). */
	public com.elvetix.bt.views.HighlightBadgeStrip highlightBar;
	public List highlightList = new ArrayList();

	/**
	 * Loads the player info of part {@code cid} of video {@code aid} on the executor (read into a
	 * PlayerV2Result): its subtitle
	 * tracks go to the subtitle lines (TaskRunnable 6), its chapters (view points of type 2, as
	 * fractions of {@code durationSec}) to the chapter strip, view points with an icon to the
	 * highlight strip, the danmaku mask's segment table to danmakuMask, and the story graph version
	 * of an interactive video to the edge loader.
	 */
	public final void loadPlayerInfo(final long aid, final long cid, final int durationSec) {
		if (aid <= 0 || cid <= 0) {
			return;
		}
		final long token = requestToken;
		final String source = sourceKey;
		final String videoId = bvid;
		if (spriteCache == null) {
			spriteCache = new app.core.SpriteCache();
		}
		executor.execute(() -> runOnUiThread(new app.core.TaskRunnable(source, this, token, loadVideoShot(aid, cid), 7)));
		executor.execute(() -> {
			String raw = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/player/v2?aid=" + aid + "&cid=" + cid, HttpHeaders.build(true, false));
			org.json.JSONObject data = null;
			try {
				data = raw != null ? new org.json.JSONObject(raw).optJSONObject("data") : null;
			} catch (Exception e) {
				Log.w("NativePlayer", "player info of cid " + cid + " unreadable", e);
			}
			if (data == null) {
				return;
			}
			ArrayList tracks = new ArrayList();
			org.json.JSONObject subtitle = data.optJSONObject("subtitle");
			org.json.JSONArray subtitles = subtitle != null ? subtitle.optJSONArray("subtitles") : null;
			for (int i = 0; subtitles != null && i < subtitles.length(); i++) {
				org.json.JSONObject item = subtitles.optJSONObject(i);
				if (item == null) {
					continue;
				}
				String lang = item.optString("lan", "");
				String url = item.optString("subtitle_url", "");
				if (url.startsWith("//")) {
					url = "https:" + url;
				}
				int kind = item.optInt("type", 0) == 1 || lang.startsWith("ai-") ? 1 : 0;
				tracks.add(new app.core.SubtitleTrack(lang, item.optString("lan_doc", ""), url, kind));
			}
			ArrayList chapters = new ArrayList();
			ArrayList highlights = new ArrayList();
			org.json.JSONArray points = data.optJSONArray("view_points");
			for (int i = 0; durationSec > 0 && points != null && i < points.length(); i++) {
				org.json.JSONObject point = points.optJSONObject(i);
				if (point == null) {
					continue;
				}
				if (point.optInt("type", 0) != 2) {
					// Other view points with an icon are highlights: a badge at their start.
					String logo = point.optString("logoUrl", "");
					if (logo.length() > 0) {
						highlights.add(new app.core.Resource2(point.optInt("from"), logo.startsWith("//") ? "https:" + logo : logo, point.optString("content", "")));
					}
					continue;
				}
				float from = Math.max(0.0F, Math.min(1.0F, point.optInt("from") / (float) durationSec));
				float to = Math.max(from, Math.min(1.0F, point.optInt("to") / (float) durationSec));
				chapters.add(new app.core.SubtitleSegment(from, to, point.optString("content", "")));
			}
			// The danmaku mask of the part: its frame rate and the segment table of its file.
			org.json.JSONObject mask = data.optJSONObject("dm_mask");
			String maskUrl = mask != null ? mask.optString("mask_url", "") : "";
			if (maskUrl.startsWith("//")) {
				maskUrl = "https:" + maskUrl;
			}
			final int fps = mask != null ? mask.optInt("fps", 0) : 0;
			org.json.JSONObject interaction = data.optJSONObject("interaction");
			final app.core.PlayerV2Result result = new app.core.PlayerV2Result(tracks, maskUrl.length() > 0 ? app.core.MaskData.load(maskUrl) : null,
					interaction != null ? interaction.optInt("graph_version", 0) : 0, chapters, highlights);
			if (interaction != null && videoId != null) {
				app.core.EdgeLoadTask.graphVersions.put(videoId, Integer.valueOf(result.graphVersion));
			}
			runOnUiThread(new app.core.TaskRunnable(this, source, token, result.subtitleTracks, 6));
			runOnUiThread(() -> {
				if (token != requestToken || destroyed) {
					return;
				}
				chapterList = result.chapters;
				highlightList = result.highlights;
				danmakuMask = result.danmakuMask;
				maskFps = fps;
				loadedMask = null;
				lastMaskSegment = -1;
				if (danmakuMask != null && AppPrefs.isDanmakuMaskEnabled()) {
					executor.execute(new app.core.PlayerTask2(this, danmakuMask, videoId, cid));
				}
				updateChapterBar(false);
				updateHighlightBar(false);
				// An interactive video starts its story from edge 1 (PlayerTask8 2); the parts its choices play keep the story.
				if (interaction != null && interactiveController == null) {
					mainHandler.post(new app.core.PlayerTask8(1, 2, this));
				}
			});
		});
	}

	/**
	 * The chapters page of the side panel: the switches of the chapter bar (PlayerMenuAction 13) and
	 * the highlight badges (25), the chapters of the part by their start (KeyComparator2 13) and its
	 * highlights; choosing one plays from its start (DispatchTask2 18 / 20).
	 */
	public final List buildChapterItems() {
		ArrayList items = new ArrayList();
		items.add(new CommentItem("chapter_bar", getString(R.string.player_show_chapter_bar), null, 0, AppPrefs.getBoolPref("show_chapter_bar", true), null, null, 0, 0, null, new PlayerMenuAction(this, 13), 0));
		items.add(new CommentItem("highlight_bar", getString(R.string.player_show_highlight_bar), null, 0, AppPrefs.getBoolPref("show_highlight_bar", true), null, null, 0, 0, null, new PlayerMenuAction(this, 25), 0));
		ArrayList points = new ArrayList();
		for (Object item : chapterList) {
			app.core.SubtitleSegment chapter = (app.core.SubtitleSegment) item;
			points.add(new app.core.ViewPoint(Math.round(chapter.fromFrac * durationMs / 1000.0F), Math.round(chapter.toFrac * durationMs / 1000.0F), chapter.title));
		}
		java.util.Collections.sort(points, new app.core.KeyComparator2(13));
		for (Object item : points) {
			app.core.ViewPoint point = (app.core.ViewPoint) item;
			items.add(new CommentItem("chapter_" + point.from, point.content, formatTime(point.from * 1000L), 0, false, null, null, 0, 0, null, new app.core.DispatchTask2(this, point, 18), 0));
		}
		for (Object item : highlightList) {
			app.core.Resource2 highlight = (app.core.Resource2) item;
			items.add(new CommentItem("highlight_" + highlight.seconds, highlight.title, formatTime(highlight.seconds * 1000L), 0, false, null, null, 0, 0, null, new app.core.DispatchTask2(this, highlight, 20), 0));
		}
		return items;
	}

	/** The markers over the progress bar follow the position (the chapter the position is in; highlights once the duration is known). */
	public final void refreshProgressMarkers() {
		com.elvetix.bt.views.SponsorSegmentOverlay segments = sponsorBar;
		if (segments != null && segments.totalDuration != (int) durationMs && durationMs > 0 && !sponsorSegments.isEmpty()) {
			updateSponsorBar();
		}
		com.elvetix.bt.views.HighlightBadgeStrip strip = highlightBar;
		// The highlights wait for the duration of the stream before they are placed.
		if (strip != null && strip.getVisibility() != View.VISIBLE && !highlightList.isEmpty() && durationMs > 0) {
			updateHighlightBar(false);
		}
		// The chapter marks, like the highlights, are placed once the duration is known.
		if (chapterGaps != null && chapterGaps.totalDuration != (int) durationMs && durationMs > 0 && !chapterList.isEmpty()) {
			updateChapterBar(false);
		}
		com.elvetix.bt.views.ChapterBarView bar = chapterBar;
		ExoPlayer current = player;
		if (bar == null || bar.getVisibility() != View.VISIBLE || current == null || durationMs <= 0) {
			return;
		}
		bar.setPlaybackFraction(Math.max(0.0F, Math.min(1.0F, current.getCurrentPosition() / (float) durationMs)));
	}

	/**
	 * The chapter strip shows the part's chapters while the "show_chapter_bar" setting is on and
	 * there are any; {@code force} redraws the current chapter at once.
	 */
	public final void updateChapterBar(boolean force) {
		com.elvetix.bt.views.ChapterBarView bar = chapterBar;
		if (bar == null) {
			return;
		}
		boolean shown = AppPrefs.getBoolPref("show_chapter_bar", true) && !chapterList.isEmpty();
		bar.setVisibility(shown ? View.VISIBLE : View.GONE);
		com.elvetix.bt.views.ChapterGapOverlay gaps = chapterGaps;
		if (gaps != null) {
			ArrayList starts = new ArrayList();
			for (Object chapter : chapterList) {
				starts.add(Integer.valueOf((int) (((app.core.SubtitleSegment) chapter).fromFrac * durationMs)));
			}
			gaps.setDurationAndGaps((int) durationMs, starts);
			gaps.setVisibility(shown && durationMs > 0 ? View.VISIBLE : View.GONE);
		}
		if (shown) {
			bar.setChapters(chapterList);
			refreshProgressMarkers();
			bar.refreshCurrentChapter(force);
		}
	}

	// ---- waiting for the network

	/** The stream that waits for the network to come back (reconnect without a network), else null. */
	public String pendingSource;
	public android.net.ConnectivityManager.NetworkCallback networkCallback;

	/** Whether a network is up now (unknown counts as up). */
	public final boolean isNetworkAvailable() {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return true;
		}
		android.net.NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** A network coming up posts PlayerTask3 21, which plays a waiting stream again. */
	public final void watchNetwork() {
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null || networkCallback != null) {
			return;
		}
		android.net.ConnectivityManager.NetworkCallback callback = new android.net.ConnectivityManager.NetworkCallback() {
			@Override
			public void onAvailable(android.net.Network network) {
				mainHandler.post(new PlayerTask3(NativePlayerActivity.this, 21));
			}
		};
		try {
			manager.registerDefaultNetworkCallback(callback);
			networkCallback = callback;
		} catch (Exception e) {
			Log.w("NativePlayer", "network callback not registered", e);
		}
	}

	public final void unwatchNetwork() {
		android.net.ConnectivityManager.NetworkCallback callback = networkCallback;
		android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		networkCallback = null;
		if (callback != null && manager != null) {
			try {
				manager.unregisterNetworkCallback(callback);
			} catch (Exception e) {
				Log.w("NativePlayer", "network callback not unregistered", e);
			}
		}
	}

	/** The network is back: the waiting stream plays again from where it stopped. */
	public final void retryPendingSource() {
		String url = pendingSource;
		pendingSource = null;
		if (url == null || destroyed) {
			return;
		}
		reconnect("network back");
	}

	// ---- danmaku and subtitle switches (ToggleAction)

	/** The danmaku show again, taken up from the current position. */
	public final void startDanmaku() {
		DanmakuView view = danmakuView;
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}
		ExoPlayer current = player;
		seekDanmaku(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
	}

	/** No more danmaku come on the screen (those shown are cleared by the caller). */
	public final void stopDanmaku() {
		DanmakuView view = danmakuView;
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	/** The danmaku button shows the danmaku setting. */
	public final void refreshDanmakuState() {
		setControlIcon(3, AppPrefs.isDanmakuEnabled() ? R.drawable.ic_danmaku : R.drawable.ic_danmaku_off);
	}

	/** The subtitle lines show again: each takes the line of the current position. */
	public final void showSubtitles() {
		for (Object view : subtitleViews) {
			((SubtitleView) view).visible = true;
		}
		ExoPlayer current = player;
		seekSubtitles(current != null ? current.getCurrentPosition() / 1000.0 : 0.0);
	}

	/** The subtitle page, while it shows, is built again from the subtitle setting. */
	public final void refreshSubtitleState() {
		CommentPanel panel = commentPanel;
		if (panel != null && panel.isShowing() && "subtitle".equals(panel.currentTag)) {
			panel.setItems(buildSubtitleItems());
		}
	}

	/** The rows of the subtitle settings page (ToggleAction rebuilds it after a switch). */
	public final List subtitleSettingsItems() {
		return buildSubtitleItems();
	}

	/** How many watch the video now (PlayerTask4's online count), null when unknown. */
	public String onlineCount;

	/** The online count came: it is kept and shown in the hint line. */
	public final void showOnlineCount(String total) {
		if (total == null || total.length() == 0 || destroyed) {
			return;
		}
		onlineCount = total;
		showBanner(getString(R.string.live_player_online_watchers, total));
	}

	/**
	 * The highlight strip shows the part's highlights while the "show_highlight_bar" setting is on
	 * and there are any; {@code force} places them again at once.
	 */
	public final void updateHighlightBar(boolean force) {
		com.elvetix.bt.views.HighlightBadgeStrip bar = highlightBar;
		if (bar == null) {
			return;
		}
		boolean shown = AppPrefs.getBoolPref("show_highlight_bar", true) && !highlightList.isEmpty() && durationMs > 0;
		bar.setVisibility(shown ? View.VISIBLE : View.GONE);
		if (shown && (force || bar.getChildCount() != highlightList.size())) {
			bar.setDurationAndBadges((int) durationMs, highlightList);
		}
	}

	/**
	 * A switch of the player (PlayerCallback2 0 passes kind 1): ToggleAction runs it - 0 danmaku and
	 * any other kind the subtitles, {@code on} the state before the switch; 1 the danmaku mask, which
	 * switches when {@code on} is true. The player follows and an open settings page is built again.
	 */
	public static void onToggleResult(int kind, NativePlayerActivity activity, Boolean on) {
		new app.core.ToggleAction(kind, activity, Boolean.TRUE.equals(on)).invoke();
	}

	/** Background (PlayerTask5 0): the view of video {@code aid} is loaded for this screen (PlayerTask7 8 applies it). */
	public final void processId(long aid) {
		loadVideoDetails(aid, currentCid, null);
	}

	/**
	 * PlayerTask5 16, a deferred start: while {@code requestId} is still the current play request,
	 * playback starts as soon as the stream is ready.
	 */
	public static void processDeferredId(NativePlayerActivity activity, long requestId) {
		activity.runOnUiThread(() -> {
			if (activity.isCurrentRequest(requestId)) {
				activity.startPlaybackIfReady();
			}
		});
	}

	// ---- the quality fallback retry (BackgroundTask 3, PlayInfo answers)

	/** The qualities a fallback retry may step through, best first (qn ids). */
	public List fallbackQns = new ArrayList(java.util.Arrays.asList(127, 126, 125, 120, 116, 112, 80, 74, 64, 32, 16));
	/** The play-url answer the retry accepted last. */
	public app.core.PlayInfo currentPlayInfo;

	/** Where a retried answer starts: the position asked for, or 0 for none or one within 5 s of the end. */
	public final long computeResumePosition(app.core.PlayInfo info, long positionMs) {
		long duration = durationMs;
		if (positionMs <= 0 || duration > 0 && positionMs >= duration - 5000L) {
			return 0L;
		}
		return positionMs;
	}

	/** The qualities of {@code fallback} the answer offers (its DASH video qns; else its own qn). */
	public static List availableQnsFor(List fallback, app.core.PlayInfo info) {
		ArrayList available = new ArrayList();
		for (Object qn : fallback) {
			int value = ((Number) qn).intValue();
			if (info.dashVideoQns.isEmpty() ? value == info.qn : info.dashVideoQns.contains(Integer.valueOf(value))) {
				available.add(Integer.valueOf(value));
			}
		}
		return available;
	}

	/**
	 * The quality the answer collapsed to when it is lower than {@code qn} asked for (the site gave
	 * less), else null.
	 */
	public static Integer findCollapse(List fallback, int qn, app.core.PlayInfo info) {
		return info.qn > 0 && info.qn < qn ? Integer.valueOf(info.qn) : null;
	}

	// ---- playerjobs: background audio, screenshot, grade and vote cards
	/** Audio only: the video track is off, and leaving the screen hands the player to the background audio service. */
	public boolean audioOnly;

	/** The audio-only button of the control row: switches the video track off or on again. */
	public final Object toggleAudioOnly() {
		audioOnly = !audioOnly;
		ExoPlayer current = player;
		if (current != null) {
			current.setTrackSelectionParameters(current.getTrackSelectionParameters().buildUpon()
					.setTrackTypeDisabled(androidx.media3.common.C.TRACK_TYPE_VIDEO, audioOnly).build());
		}
		return MediaHelper.UNIT;
	}

	/**
	 * In audio-only mode, leaving the screen hands the player that plays, with the video's parts, to
	 * {@link BackgroundAudioService} (PlayerSupport), which plays on with the sound; true when it did.
	 */
	public final boolean handOffAudio() {
		ExoPlayer current = player;
		if (!audioOnly || isFinishing() || current == null || !hasStream) {
			return false;
		}
		ArrayList episodes = new ArrayList();
		int index = -1;
		for (Object item : episodeList) {
			if (item instanceof NextEpisodeInfo) {
				NextEpisodeInfo part = (NextEpisodeInfo) item;
				if (part.cid == currentCid) {
					index = episodes.size();
				}
				episodes.add(new app.core.EpisodeInfo(part.cid, part.epId, part.bvid, part.title, part.pic == null ? "" : part.pic));
			}
		}
		Map headers = HttpHeaders.build(false, false);
		headers.put("Referer", "https://www.bilibili.com/");
		VideoInfo info = videoInfo;
		StreamInfo stream = streamInfo;
		app.core.PlayerSupport.startBackgroundAudio(this, new app.core.PlayerSession(lastPlayUrl, isDash, headers, new ArrayList(),
				current.getCurrentPosition(), current.getPlayWhenReady(), (float) playbackSpeed, videoTitle,
				info != null && info.ownerName != null ? info.ownerName : "", coverUrl != null ? coverUrl : "", false,
				NativePlayerActivity.class, new Intent(getIntent()), 0, 0, bvid != null ? bvid : "", currentCid, durationMs,
				currentEpisodeId, currentQuality, stream != null ? stream.audioId : 0, seasonId, 0, info, false, episodes, index), current);
		return true;
	}

	/**
	 * Back on the screen: background audio started here gives the player back, where it stands. When
	 * the service moved on (its Next or Previous) or released the player, or the screen is a new one (no
	 * stream given to its player yet; its first load is dropped), the screen plays the part or
	 * episode of its snapshot from the snapshot's position; paused if it was paused, the same player too.
	 */
	public final void takeBackAudio() {
		if (app.core.PlayerSupport.isBackgroundAudioFrom(NativePlayerActivity.class, getIntent())) {
			ExoPlayer current = player;
			PlaybackSnapshot snapshot = app.core.PlayerSupport.stopBackgroundAudio(this, current);
			boolean released = current != null && current.isReleased();
			if (snapshot != null) {
				playbackPaused = !snapshot.playing;
			}
			if (snapshot != null && (released || current == null || current.getCurrentMediaItem() == null || snapshot.cid != currentCid || snapshot.epId != currentEpisodeId)) {
				if (released) {
					player = null;
				}
				currentEpisodeId = snapshot.epId;
				resumePositionMs = snapshot.positionMs;
				startPaused = playbackPaused;
				playVideo(snapshot.cid, snapshot.bvid);
			}
		} else if (app.core.PlayerSupport.isBackgroundAudioRunning()) {
			// Background audio of other content stops; this screen plays its own (as LivePlayerActivity.onResume).
			app.core.PlayerSupport.stopBackgroundAudio(this, null);
		}
	}

	/**
	 * Captures the frame that shows (PixelCopy of the video surface), with the danmaku, subtitles and
	 * stats drawn over it as the screenshot settings say; ThumbnailCallback saves it and adds it to the
	 * local favourites with the subtitle line that shows.
	 */
	public final void takeScreenshot() {
		PlayerView view = playerView;
		View surface = view != null ? view.getVideoSurfaceView() : null;
		if (app.core.ScreenshotSaver.isCapturing || surface == null || rootView == null || currentVideo == null) {
			return;
		}
		app.core.ScreenshotSaver.isCapturing = true;
		ArrayList overlays = new ArrayList();
		if (AppPrefs.getBoolPref("screenshot_include_danmaku", true) && danmakuView != null) {
			overlays.add(danmakuView);
		}
		String snippet = "";
		for (Object item : getSubtitleViews()) {
			SubtitleView subtitles = (SubtitleView) item;
			if (subtitles.visible && snippet.length() == 0) {
				snippet = subtitles.textView.getText().toString();
			}
			if (AppPrefs.getBoolPref("screenshot_include_subtitle", true)) {
				overlays.add(subtitles.textView);
			}
		}
		if (AppPrefs.getBoolPref("screenshot_include_debug_overlay", false) && statsView != null) {
			overlays.add(statsView);
		}
		ExoPlayer current = player;
		int width = surface.getWidth() > 0 ? surface.getWidth() : 1280;
		int height = surface.getHeight() > 0 ? surface.getHeight() : 720;
		app.core.Preconditions.captureView(surface, width, height, mainHandler, new app.core.ThumbnailCallback(this, surface, overlays,
				rootView, currentVideo, current != null ? current.getCurrentPosition() : 0L, snippet));
	}

	/**
	 * A command card that is not answered yet takes the D-pad. A grade card: left/right light the
	 * stars up to the one marked, the centre sends that grade (GradeTask). A vote card: up/down move
	 * along its options, the centre sends the vote for the option marked (AiSubtitleTask 1). Back
	 * closes the card.
	 */
	public final boolean onCommandCardKey(KeyEvent event) {
		LinearLayout card = commandCard;
		DanmakuCommand command = activeCommand;
		if (card == null || command == null) {
			return false;
		}
		int key = event.getKeyCode();
		if (card.getTag() instanceof app.core.GradeOverlayState) {
			app.core.GradeOverlayState grade = (app.core.GradeOverlayState) card.getTag();
			if (grade.submitted) {
				return false;
			}
			if (key == KeyEvent.KEYCODE_DPAD_LEFT || key == KeyEvent.KEYCODE_DPAD_RIGHT) {
				gradeFocusIndex = Math.max(0, Math.min(grade.starCount - 1, gradeFocusIndex + (key == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : -1)));
				for (int i = 0; i < grade.starViews.size(); i++) {
					((android.widget.ImageView) grade.starViews.get(i)).setColorFilter(i <= gradeFocusIndex ? -10496 : -10066330);
				}
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
				gradeSelection = gradeFocusIndex;
				card.setTag(app.core.GradeOverlayState.copy$default(grade, true, 0, 2048));
				executor.execute(new app.core.GradeTask(aid, currentCid, command.progressMs, grade.gradeId, gradeFocusIndex + 1, this, command,
						grade.origCount, grade.origAvg, card, grade));
				return true;
			}
		} else if (card.getTag() instanceof app.core.VoteInfo && !voteOptionViews.isEmpty()
				&& !votedOptions.containsKey(Long.valueOf(command.commandId))) {
			if (key == KeyEvent.KEYCODE_DPAD_UP || key == KeyEvent.KEYCODE_DPAD_DOWN) {
				voteFocusIndex += key == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : -1;
				updateVoteFocus();
				return true;
			}
			if (key == KeyEvent.KEYCODE_DPAD_CENTER || key == KeyEvent.KEYCODE_ENTER) {
				app.core.VoteInfo vote = (app.core.VoteInfo) card.getTag();
				app.core.VoteOption option = (app.core.VoteOption) vote.options.get(Math.min(voteFocusIndex, vote.options.size() - 1));
				executor.execute(new app.core.AiSubtitleTask(aid, currentCid, command, vote, option, this, card));
				return true;
			}
		} else {
			return false;
		}
		if (key == KeyEvent.KEYCODE_BACK) {
			dismissCommandCard();
			return true;
		}
		return false;
	}
}
