/*
 * Plays one live room full-screen, with scrolling danmaku, a D-pad control bar and a side panel
 * for settings, members and anchor info. onCreate builds the whole view tree in code, reads
 * preferences and intent extras, and calls loadStream. loadStream bumps loadGeneration and queues
 * loadStreamInBackground on the single-thread executor, which fetches the play info, builds and
 * filters the stream lines and qualities, picks a line and posts the results back through
 * mainHandler. Each background step checks isLoadCurrent with its generation, so a newer load,
 * finish or onDestroy makes older work drop out. Keys pass through gamepad handling, the danmaku
 * input panel, the side panel and then the control bar, in that order. Incoming danmaku go through
 * onDanmaku's quality filter and block plugin before they are drawn or queued for sync, and the
 * lifecycle methods stop, release or reload the player and hand audio-only playback to background
 * audio.
 */
package com.elvetix.bt;

import android.view.Gravity;
import app.core.AnrProbe;
import app.core.AppPrefs;
import app.core.AppContextHolder;
import app.core.BlockSyncTask;
import app.core.AudioFeature;
import app.core.DanmakuBlockPlugin;
import app.core.DanmakuInputClickListener;
import app.core.DanmakuInputPanel;
import app.core.TaskRunner;
import app.core.DanmakuMenuItems;
import app.core.PlayerMenuFunction;
import app.core.DanmakuQualityFilter;
import app.core.DanmakuTools;
import app.core.DanmakuView;
import androidx.media3.exoplayer.DecoderCounters;
import app.core.DeferredCallback;
import app.core.DpadActions;
import app.core.EditorActionListener;
import app.core.FilterStatsLogger;
import app.core.GamepadInput;
import app.core.GestureListener;
import app.core.PlayerTask7;
import app.core.KidsMode;
import app.core.AsyncJob;
import app.core.SafeLazy;
import app.core.SaveResult;
import app.core.LatencyProbe;
import app.core.ListUtils;
import app.core.BilibiliApi;
import app.core.LiveLine;
import app.core.LiveMember;
import app.core.LivePlayerMenuFactory;
import app.core.LivePlayerClickListener;
import app.core.LivePlayerInitTask;
import app.core.LivePlayerListener;
import app.core.LivePlayerTask;
import app.core.LivePlayerTicker;
import app.core.LiveQuality;
import app.core.LiveRoomInfoFetcher;
import app.core.LiveSocket;
import app.core.PlaybackTask2;
import app.core.TaskRunnable7;
import app.core.LiveUiHost;
import app.core.LocaleUtils2;
import app.core.LogOverlay;
import app.core.LogOverlayTask;
import app.core.MemberSelectAction;
import app.core.MenuEntry;
import app.core.MutableInt;
import app.core.SerializableLong;
import app.core.NumberParser;
import android.util.Pair;
import app.core.CommentItem;
import app.core.PanelSelectCallback;
import app.core.PageTab;
import app.core.PendingDanmaku;
import app.core.PkPeriod;
import app.core.PlayerSession;
import app.core.PlaybackSnapshot;
import app.core.PlaybackUsage;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import app.core.CommentPanel;
import app.core.PlayerSupport;
import app.core.PluginPrefs;
import app.core.ItemRegistry;
import app.core.LiveInteractInfo;
import app.core.HttpHeaders;
import app.core.RoomSession;
import app.core.ServerClock;
import app.core.StringUtils2;
import app.core.SwipeGestureTracker;
import app.core.SystemUiTouchFilter;
import androidx.media3.common.Timeline;
import androidx.media3.common.Format;
import app.core.UiHelper;
import app.core.AccountStore;
import app.core.UtilsKt;
import app.core.Verdict;
import app.core.MediaUtils;
import app.core.RemoteInputServer;
import app.core.MediaHelper;
import app.core.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.ui.PlayerView;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public final class LivePlayerActivity extends Activity implements LiveUiHost {
	public static final int DEFAULT_MODE = 0;
	public TextView titleView;
	public int reconnectAttempts;
	public TextView infoView;
	public long lastReconnectTime;
	public TextView badgeView;
	public TextView statsView;
	/**
	 * Pending auto-hide runnable. scheduleHideControls replaces it, and opening a panel or the
	 * danmaku input removes it so the controls stay up.
	 */
	public LivePlayerTask hideControlsTask;
	public TextView endedView;
	public LinearLayout controlBar;
	/**
	 * Broadcast start in epoch ms, 0 when unknown. buildInfoLine derives the duration from it, and
	 * scheduleInfoTicker keeps the ticker running while it is positive.
	 */
	public long liveStartTime;
	public boolean firstFrameSeen;
	/**
	 * PK period bounds set by onMembersUpdated, 0 without a period. A positive pkEndTime also
	 * keeps the info ticker running.
	 */
	public long pkStartTime;
	public long lastStallTime;
	public long pkEndTime;
	/**
	 * Room id from the intent. It is requested until a RoomSession exists, and switchRoom
	 * overwrites it with the target room.
	 */
	public int initialRoomId;
	public boolean danmakuSync;
	public String cover;
	public String anchorName;
	/**
	 * Watched count; only a value above 0 is shown, and a fresh load resets it to 0.
	 */
	public int watchedCount;
	/**
	 * Online viewer count. Null means not yet known, and buildInfoLine then leaves it out; a fresh
	 * load resets it to null.
	 */
	public Integer onlineCount;
	/**
	 * Index of the focused control bar entry: 0 to 4 are the fixed entries, 5 is members or the
	 * anchor, and 6 is the anchor when a members entry is shown.
	 */
	public int controlFocus;
	public long stallStartTime;
	public long lastBackPressTime;
	/**
	 * Decoder counters sampled by updateStatsDisplay for the dropped count and the measured frame
	 * rate.
	 */
	public DecoderCounters decoderCounters;
	public boolean audioOnly;
	/**
	 * Rendered frame count and time (ms) at the last stats sample; their difference to the next
	 * sample gives measuredFps.
	 */
	public int lastRenderedFrames;
	public FrameLayout audioOnlyOverlay;
	public long lastFpsSampleTime;
	public LinearLayout audioOnlyButtonRow;
	public float measuredFps;
	public Format videoFormat;
	/**
	 * Focused button on the audio-only overlay: 0 switch to video, 1 play or pause, 2 exit.
	 */
	public int audioOnlyFocus;
	public Format audioFormat;
	public boolean audioOnlyButtonsFocused;
	public int gestureStartVolume;
	public int gestureMaxVolume;
	/**
	 * Index into lines of the line playing now, set on the main thread by the runnable the
	 * background load posts together with the list.
	 */
	public int currentLineIndex;
	public int gestureStartY;
	public int roomId;
	public boolean gestureLocked;
	/**
	 * Source bitrate in kbps parsed from a line's origin_bitrate parameter and written by the load
	 * thread; 0 when unknown, and the stats text then leaves it out.
	 */
	public volatile int sourceBitrateKbps;
	public volatile long lastBytesSampleTime;
	public long anchorUid;
	public boolean anchorInfoLoaded;
	public ExoPlayer player;
	/**
	 * Null until the first load passes the kids-mode checks. From then on it holds the source
	 * room, the active room and the members of a multi-anchor session.
	 */
	public RoomSession roomSession;
	public int lineFailureCount;
	public String sourceAnchorName;
	/**
	 * Set by finish or onDestroy. It is volatile because the load thread reads it through
	 * isLoadCurrent.
	 */
	public volatile boolean finished;
	/**
	 * User pause state; loadStream clears it on every load, and onResume restores it from a
	 * background-audio snapshot.
	 */
	public boolean paused;
	public volatile boolean resumed;
	public int stallCount;
	/**
	 * Set when onPause stopped a playing player, so onResume reloads the current line instead of
	 * only calling play.
	 */
	public boolean stoppedInBackground;
	public long lastStallCheckTime;
	public PlayerView playerView;
	public DanmakuView danmakuView;
	public long lastLineSwitchTime;
	public FrameLayout controlsOverlay;
	public int recoverAttempts;
	public GestureDetector gestureDetector;
	public long lastRecoverTime;
	public SwipeGestureTracker swipeTracker;
	/**
	 * Filter level in force. onDanmaku compares it with the stored preference on each message and
	 * reopens the filter logger when it changes.
	 */
	public int qualityFilterLevel;
	public TextView gestureHint;
	public AudioManager audioManager;
	public FilterStatsLogger filterLogger;
	public int gestureMode;
	public long sessionStartTime;
	public int maxVolume;
	public DanmakuBlockPlugin blockPlugin;
	public TextView blockOverlay;
	public CommentPanel sidePanel;
	/**
	 * Danmaku dropped by either filter; together with receivedCount it feeds the block overlay
	 * text.
	 */
	public int blockedCount;
	public ProgressBar loadingSpinner;
	public long lastReconnectCheckTime;
	public int receivedCount;
	public final SystemUiTouchFilter touchFilter = new SystemUiTouchFilter();
	/**
	 * Generation of the newest load. loadStream, finish and onDestroy increment it, and
	 * isLoadCurrent compares a load's own number against it.
	 */
	public final AtomicLong loadGeneration = new AtomicLong(0L);
	public final AnrProbe anrProbe = new AnrProbe();
	public float gestureBrightness = -1.0F;
	public final LivePlayerTicker infoTicker = new LivePlayerTicker(1, this);
	/**
	 * Danmaku held back for sync. onDanmaku appends them with their timestamp and local receive
	 * time, and pausing, onPause and onDestroy clear the queue.
	 */
	public final ArrayDeque<PendingDanmaku> pendingDanmaku = new ArrayDeque<>();
	public final Timeline.Window timelineWindow = new Timeline.Window();
	public final LivePlayerTicker syncTicker = new LivePlayerTicker(0, this);
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * One thread runs the stream loads, the block-rule sync and the panel tasks in submission
	 * order, so a second load waits for the first. onDestroy stops it with shutdownNow.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public final LiveSocket liveSocket = new LiveSocket();
	/**
	 * URL of the stream handed to the player; while it is empty onPause makes no background-audio
	 * hand-off and the stats show "?" as host.
	 */
	public String streamUrl = "";
	public final SafeLazy gestureOverlayLazy;
	/**
	 * Samples as pairs of (time in ms, cumulative bytes loaded). updateStatsDisplay reads the
	 * oldest and newest to derive the download rate.
	 */
	public final LinkedBlockingDeque<Pair> bandwidthSamples;
	public final AtomicLong bytesLoaded;
	/**
	 * Sample interval, averaging window and staleness limit in ms. The window bounds
	 * trimBandwidthSamples, and a newest sample older than the staleness limit makes the rate read
	 * 0.
	 */
	public final long bandwidthSampleIntervalMs;
	public final long sampleWindowMs;
	public final long bandwidthStaleMs;
	public final int lineFailureThreshold;
	public final long retryBudgetResetMs;
	/**
	 * recoverLiveStream allows maxRecoverAttempts reloads, and the count starts over once
	 * recoverBudgetWindowMs pass without one.
	 */
	public final long recoverBudgetWindowMs;
	public final int maxRecoverAttempts;
	public final long lineRoundPauseMs;
	/**
	 * Stall watchdog runnable; pausing and onPause remove it from mainHandler.
	 */
	public final LivePlayerTask stallWatchdog;
	/** Times (ms) of the recent stalls the player listener counts for a line switch. */
	public final ArrayDeque<Long> recentStalls = new ArrayDeque<>();
	/** Stall-driven line switches made since the last quiet period. */
	public int rebufferSwitchCount;
	/** While set, stalls never switch the line. */
	public boolean lineLocked;
	/** Until this time (ms) a stall right after the live-edge snap is not counted; 0 when none. */
	public long snapGraceUntil;
	/** The first ready state after the screen starts snaps to the live edge once. */
	public boolean snapToLiveOnStart = true;
	/** Whether the live playback counts as use (usage statistics). */
	public final PlaybackUsage stateMonitor = new PlaybackUsage();
	public final SafeLazy logOverlayLazy;
	public final ArrayDeque<PendingDanmaku> deferredEvents;
	/**
	 * Indices into lines that failed. pickNextLine skips them while any other line remains; they
	 * refer to the list as it was when they were added.
	 */
	public final LinkedHashSet<Integer> failedLines;
	public final long autoReconnectMaxMs;
	public final long autoReconnectMinIntervalMs;
	public final long autoReconnectResetMs;
	public final int autoReconnectMaxAttempts;
	public String roomTitle;
	public boolean awaitingFirstFrame;
	public boolean controlsVisible;
	public int accentColor;
	/**
	 * Declared as Object. It holds an empty list until updateAudioOnlyOverlay builds the overlay,
	 * then the list of its three button TextViews in focus order.
	 */
	public Object audioOnlyButtons;
	/**
	 * Lines and qualities shown in the settings. The load builds new lists on its own thread and
	 * swaps them in through runnables posted to mainHandler.
	 */
	public final ArrayList<LiveLine> lines;
	public final ArrayList<LiveQuality> qualities;
	/**
	 * Current quality number. 10000 until onCreate reads the saved value; a load replaces it with
	 * the requested or the stream-reported one.
	 */
	public int currentQn;
	public String qualityLabel;
	public String anchorFace;
	/** Whether the user follows the anchor (from the anchor info). */
	public boolean isFollowing;
	public boolean danmakuEnabled;
	public double danmakuOpacity;
	public double danmakuFontSize;
	public double danmakuArea;
	public double danmakuDuration;
	public DanmakuQualityFilter qualityFilter;
	/**
	 * Button views of the control bar in entry order, rebuilt by renderControlBar.
	 */
	public final ArrayList<View> controlButtons;
	/**
	 * Lazy holders for the danmaku input panel and the density value; each is built by its factory
	 * on first read.
	 */
	public final SafeLazy danmakuInputLazy;
	public final SafeLazy densityLazy;

	/**
	 * Sets the fixed timing and budget values and wraps the gesture overlay, the log overlay, the
	 * input panel and the density in SafeLazy holders, each with a factory carrying its own
	 * selector, so they are only made when first read.
	 */
	public LivePlayerActivity() {
		LivePlayerMenuFactory gestureOverlayFactory = new LivePlayerMenuFactory(0, this);
		gestureOverlayLazy = new SafeLazy(gestureOverlayFactory);
		bandwidthSamples = new LinkedBlockingDeque<>();
		bytesLoaded = new AtomicLong(0L);
		bandwidthSampleIntervalMs = 250L;
		sampleWindowMs = 10000L;
		bandwidthStaleMs = 1500L;
		lineFailureThreshold = 3;
		retryBudgetResetMs = 15000L;
		recoverBudgetWindowMs = 20000L;
		maxRecoverAttempts = 4;
		lineRoundPauseMs = 8000L;
		stallWatchdog = new LivePlayerTask(0, this);
		LivePlayerMenuFactory logOverlayFactory = new LivePlayerMenuFactory(1, this);
		logOverlayLazy = new SafeLazy(logOverlayFactory);
		deferredEvents = new ArrayDeque<>();
		failedLines = new LinkedHashSet<>();
		autoReconnectMaxMs = 45000L;
		autoReconnectMinIntervalMs = 2000L;
		autoReconnectResetMs = 60000L;
		autoReconnectMaxAttempts = 3;
		roomTitle = "";
		awaitingFirstFrame = true;
		controlsVisible = true;
		// Fallback accent until onCreate reads the theme color.
		accentColor = -8271996;
		audioOnlyButtons = Collections.emptyList();
		lines = new ArrayList<>();
		qualities = new ArrayList<>();
		// Default quality number, replaced in onCreate by the saved value.
		currentQn = 10000;
		qualityLabel = "";
		anchorFace = "";
		danmakuEnabled = true;
		danmakuOpacity = 0.5;
		danmakuFontSize = 20.0;
		danmakuArea = 0.25;
		danmakuDuration = 10.0;
		// Filter at level 0 until onCreate builds one at the saved level.
		qualityFilter = new DanmakuQualityFilter(0);
		controlButtons = new ArrayList<>();
		LivePlayerMenuFactory danmakuInputFactory = new LivePlayerMenuFactory(2, this);
		danmakuInputLazy = new SafeLazy(danmakuInputFactory);
		LivePlayerMenuFactory densityFactory = new LivePlayerMenuFactory(3, this);
		densityLazy = new SafeLazy(densityFactory);
	}

	/**
	 * Returns the first positive integer after "origin_bitrate=" in the text, or null. For
	 * "...&origin_bitrate=2500&..." it returns 2500, while "origin_bitrate=0" gives null. Callers
	 * treat the value as kbps.
	 */
	public static Integer parseOriginBitrate(String baseUrl) {
		Matcher matcher = Pattern.compile("origin_bitrate=(\\d+)").matcher(baseUrl);
		if (matcher.find()) {
			String value = matcher.group(1);
			if (value != null) {
				Integer bitrate = NumberParser.toIntOrNull(value);
				if (bitrate != null && bitrate > 0) {
					return bitrate;
				}
			}
		}
		return null;
	}

	/**
	 * Probes every line's latency in parallel and returns the index of the quickest usable one.
	 * Results go into three pools: reachable, reachable on hosts without "gotcha204", and, when
	 * wantRaw is set, the raw lines of the second pool. The fastest entry of the first non-empty
	 * pool in the order raw, reliable, reachable wins; with no reachable line the result is 0. The
	 * index returned is the first value of the probe's result.
	 */
	public static int pickFastestLine(ArrayList<LiveLine> lines, boolean wantRaw) {
		if (lines.size() <= 1) return 0;
		int size = lines.size();
		// At most eight probes run at once; with ten lines the last two wait for a free thread.
		ExecutorService ex = Executors.newFixedThreadPool(size > 8 ? 8 : size);
		try {
			ArrayList<Future> futures = new ArrayList<>(size);
			for (int i = 0; i < size; i++) {
				futures.add(ex.submit(new LatencyProbe(lines.get(i), i)));
			}
			ArrayList<Pair<Integer, Long>> results = new ArrayList<>(futures.size());
			for (Future f : futures) {
				Pair<Integer, Long> result;
				try {
					// Each get waits at most 4 s from when it is called. Since all probes were
					// submitted up front, earlier waits overlap the later probes.
					SaveResult probe = (SaveResult) f.get(4L, TimeUnit.SECONDS);
					result = new Pair<>((Integer) probe.first, (Long) probe.second);
				} catch (Exception e) {
					// A failed, interrupted or timed-out probe becomes (-1, Long.MAX_VALUE) and
					// falls out of every pool.
					result = new Pair<>(-1, Long.MAX_VALUE);
				}
				results.add(result);
			}
			ArrayList<Pair<Integer, Long>> reachable = new ArrayList<>();
			for (Pair<Integer, Long> r : results) {
				if (r.first >= 0 && r.second != Long.MAX_VALUE) reachable.add(r);
			}
			ArrayList<Pair<Integer, Long>> reliableReachable = new ArrayList<>();
			for (Pair<Integer, Long> r : reachable) {
				if (!lines.get(r.first).host.contains("gotcha204")) reliableReachable.add(r);
			}
			List<Pair<Integer, Long>> rawPool = wantRaw
					? reliableReachable.stream().filter(r -> lines.get(r.first).isRaw).collect(Collectors.toList())
					: Collections.<Pair<Integer, Long>>emptyList();
			// Example: A raw at 120 ms, B transcoded at 80 ms, C at 40 ms on a host containing
			// "gotcha204". With wantRaw A wins, without it B, and C only if A and B were both
			// unreachable.
			Pair<Integer, Long> best = rawPool.stream().min(java.util.Comparator.comparingLong(r -> r.second)).orElse(null);
			if (best == null) best = reliableReachable.stream().min(java.util.Comparator.comparingLong(r -> r.second)).orElse(null);
			if (best == null) best = reachable.stream().min(java.util.Comparator.comparingLong(r -> r.second)).orElse(null);
			if (best == null) return 0;
			int chosen = best.first;
			// These branches only log; the index returned is the same either way.
			if (wantRaw && !rawPool.isEmpty() && rawPool.contains(best)) {
				Log.w("LivePlayer", "pickFastestLine: boost preferred raw line " + lines.get(chosen).host);
			} else if (wantRaw && rawPool.isEmpty()) {
				Log.w("LivePlayer", "pickFastestLine: boost on but no raw line in this room, falling back");
			} else if (!reliableReachable.contains(best)) {
				Log.w("LivePlayer", "pickFastestLine: only unreliable hosts reachable, falling back to " + lines.get(chosen).host);
			}
			return chosen;
		} finally {
			// shutdown accepts no new work but neither waits for nor interrupts probes still
			// running past their timeout.
			ex.shutdown();
		}
	}

	/**
	 * Strips the query, then looks for the first listed quality tag followed by "/" and returns
	 * the path with "tag/" replaced by "/", or null when no tag matches. For
	 * "/live/room_bluray/index.m3u8?k=1" it returns "/live/room/index.m3u8", so the result carries
	 * no query. Matching is case-sensitive.
	 */
	public static String extractQualityTag(String baseUrl) {
		String path = StringUtils2.substringBefore(baseUrl, '?');
		for (String tag : Arrays.asList("_bluray", "_prohevc", "_blueray", "_4k", "_uhd", "_pro_h264")) {
			if (path.contains(tag + "/")) {
				return path.replace(tag + "/", "/");
			}
		}
		return null;
	}

	/**
	 * Stores the preferred codec and restarts loading from scratch. Choosing the codec already
	 * stored only closes the side panel; a null stored value counts as "".
	 */
	public static final void setPreferredCodec(LivePlayerActivity activity, String codec) {
		CommentPanel panel = activity.sidePanel;
		if (panel != null) panel.hide();
		String current = AppPrefs.getStringPref("live_preferred_codec", "");
		if ((current != null ? current : "").equals(codec)) {
			return;
		}
		AppPrefs.putStringPref("live_preferred_codec", codec);
		Toast.makeText(activity, activity.getString(R.string.live_player_refreshing), Toast.LENGTH_SHORT).show();
		// Defaults 3 drops both qn and line, so the new load keeps currentQn and probes the lines
		// again under the new codec filter.
		loadStream(activity, null, null, 3);
	}

	/**
	 * Returns the seconds left before the URL's expires= time, read as epoch seconds, or -1 when
	 * the URL, its query or the parameter is missing or unparseable. With expires=1000 and a clock
	 * at 900 s the result is 100; a past time gives a negative count.
	 */
	public static long getUrlExpirySeconds(String url) {
		if (url.length() != 0) {
			String query = StringUtils2.substringAfterChar(url, '?', "");
			if (query.length() != 0) {
				String expiresParam = null;
				// Only the first expires= parameter counts.
				for (String param : (List<String>) StringUtils2.split(query, new char[]{'&'})) {
					if (param.startsWith("expires=")) {
						expiresParam = param;
						break;
					}
				}
				if (expiresParam != null) {
					Long expSec = NumberParser.toLongOrNull(StringUtils2.substringAfter(expiresParam, "expires=", expiresParam));
					if (expSec != null) {
						return expSec - System.currentTimeMillis() / 1000L;
					}
				}
				return -1L;
			}
		}
		return -1L;
	}

	/**
	 * Returns the URL's host, or "?" for an empty URL or one without a host. When java.net.URL
	 * rejects the text, the host is cut out by hand: the part after "//" (or the whole text) up to
	 * the first "/", limited to 60 characters.
	 */
	public static String extractHost(String url) {
		if (url.length() != 0) {
			String host;
			try {
				host = new URL(url).getHost();
			} catch (Exception e) {
				return StringUtils2.take(StringUtils2.substringBefore(StringUtils2.substringAfter(url, "//", url), '/'), 60);
			}
			if (host != null) {
				return host;
			}
		}
		return "?";
	}

	/**
	 * Formats bits per second. Negative means unknown and gives "-"; 2,500,000 gives "2.5 Mbps"
	 * and 850,000 gives "850 kbps". Values from 1 to 999 show as "0 kbps" through integer
	 * division, and the number format follows the default locale.
	 */
	public static String formatBitrate(long bps) {
		if (bps < 0L) return "-";
		if (bps == 0L) return "0 kbps";
		if (bps >= 1000000L) return String.format("%.1f Mbps", bps / 1E06);
		return String.format("%d kbps", bps / 1000L);
	}

	/** Bit 1 of {@code defaults} drops {@code qn}, bit 2 drops {@code lineIndex}. */
	public static void loadStream(LivePlayerActivity activity, Integer qn, Integer lineIndex, int defaults) {
		// Callers pass 3 for a fresh load (qn and line picked again), 2 to keep a quality and
		// re-pick the line, and 1 to reload one line at currentQn. A load counts as a switch when
		// a qn or line survives the mask; only a non-switch clears the viewer counts, restarts the
		// log overlay and fetches room info.
		Integer requestedQn = (defaults & 1) != 0 ? null : qn;
		Integer requestedLine = (defaults & 2) != 0 ? null : lineIndex;
		// A finished, finishing or destroyed activity starts no load.
		if (!activity.finished && !activity.isFinishing() && !activity.isDestroyed()) {
			// The new generation makes every earlier load stale: it stops at its next
			// isLoadCurrent check, and the runnables it posted carry the old generation.
			long generation = activity.loadGeneration.incrementAndGet();
			boolean isSwitch = requestedQn != null || requestedLine != null;
			if (!isSwitch) {
				activity.onlineCount = null;
				activity.watchedCount = 0;
				TextView view = activity.infoView;
				if (view != null) {
					view.setText(activity.buildInfoLine());
				}
			}
			// Reset on every load: the spinner shows and paused clears, so a reload started while
			// paused ends the paused state.
			activity.awaitingFirstFrame = true;
			activity.paused = false;
			activity.updateAudioOnlyOverlay();
			View spinner = activity.loadingSpinner;
			if (spinner != null) {
				spinner.setVisibility(View.VISIBLE);
			}
			// The worker runs on the single executor, so loads queue behind each other rather than
			// overlap.
			activity.executor.execute(new TaskRunnable7(activity, generation, isSwitch, requestedQn, requestedLine));
		}
	}

	/**
	 * Worker half of loadStream, run on the executor thread. It requests the play URL (and, for a
	 * fresh load, the room info on a separate thread), builds the line list from the streams,
	 * filters it by audio mode and codec, may add raw candidates for boost, picks a line and
	 * collects the qualities. It ends by posting an init task, a kids-mode message, an
	 * ended-stream task or an error task to mainHandler, each tagged with the generation.
	 */
	public static final void loadStreamInBackground(LivePlayerActivity activity, long generation, boolean isSwitch, Integer qn, Integer lineIndex) {
		String title = "";
		// Drops out before any network work once a newer load or finish has happened.
		if (!activity.isLoadCurrent(generation)) return;
		try {
			RoomSession session = activity.roomSession;
			// After the first load the session decides the room, so a room switch requests the
			// member's room.
			int requestRoomId = session != null ? session.getActiveRoomId() : activity.initialRoomId;
			if (!isSwitch) {
				activity.logOverlay().start();
				activity.logOverlay().info("\u25b6 live room=" + requestRoomId + "  audioOnly=" + activity.audioOnly);
			}
			FutureTask roomInfoTask;
			if (!isSwitch) {
				// Room info is fetched on its own thread while the play URL request runs, and
				// joined below with a 10 s limit.
				roomInfoTask = new FutureTask(new LiveRoomInfoFetcher(requestRoomId));
				new Thread(roomInfoTask).start();
			} else {
				roomInfoTask = null;
			}
			boolean audioOnly = activity.audioOnly;
			JSONObject playInfo = BilibiliApi.INSTANCE.getLivePlayUrl(requestRoomId, qn != null ? qn : activity.currentQn, audioOnly);
			if (playInfo == null) {
				// A null response becomes an exception so it takes the common error path at the
				// end.
				throw new Exception("\u83b7\u53d6\u76f4\u64ad\u5730\u5740\u5931\u8d25");
			}
			// Checked again because the request may have lasted long enough for a newer load to
			// start.
			if (!activity.isLoadCurrent(generation)) return;
			// A missing live_status counts as 1; any other value hands off to the main thread
			// without building lines.
			if (playInfo.optInt("live_status", 1) != 1) {
				activity.mainHandler.post(new PlaybackTask2(activity, generation, isSwitch, 1));
				return;
			}
			JSONObject roomInfo;
			if (roomInfoTask != null) {
				try {
					// A failed or slow room info request only costs this load the real room id,
					// anchor uid, start time and title.
					roomInfo = (JSONObject) roomInfoTask.get(10L, TimeUnit.SECONDS);
				} catch (Exception e) {
					roomInfo = null;
				}
			} else {
				roomInfo = null;
			}
			if (roomInfo != null) {
				int realRoomId = roomInfo.optInt("room_id", 0);
				// A positive room_id from the room info replaces roomId, which the session and
				// later requests then use.
				if (realRoomId > 0) {
					activity.roomId = realRoomId;
				}
			}
			JSONObject playUrlInfo = playInfo.optJSONObject("playurl_info");
			JSONObject playUrl = playUrlInfo != null ? playUrlInfo.optJSONObject("playurl") : null;
			JSONArray streams = playUrl != null ? playUrl.optJSONArray("stream") : null;
			// Union of the accept_qn lists from the first codec of every format, in order of first
			// appearance, positive values only and without duplicates; empty when the response has
			// none.
			ArrayList<Integer> acceptQn = new ArrayList<>();
			if (streams != null) {
				int length = streams.length();
				for (int i = 0; i < length; i++) {
					JSONArray formats = streams.getJSONObject(i).optJSONArray("format");
					if (formats != null) {
						int formatCount = formats.length();
						for (int j = 0; j < formatCount; j++) {
							JSONArray codecs = formats.getJSONObject(j).optJSONArray("codec");
							if (codecs != null && codecs.length() != 0) {
								JSONArray accepted = codecs.getJSONObject(0).optJSONArray("accept_qn");
								if (accepted != null) {
									int acceptedCount = accepted.length();
									for (int k = 0; k < acceptedCount; k++) {
										int value = accepted.optInt(k);
										if (value > 0 && !acceptQn.contains(value)) {
											acceptQn.add(value);
										}
									}
								}
							}
						}
					}
				}
			}
			// Boost needs the preference, a room whose accepted qualities include 250 or 400, and
			// video mode. The preference is read a second time only for the log line.
			boolean isTranscoded = acceptQn.contains(250) || acceptQn.contains(400);
			boolean boostEnabled = AppPrefs.getBoolPref("live_high_bitrate", false) && isTranscoded && !audioOnly;
			int loggedRoomId = activity.roomId;
			boolean highBitratePref = AppPrefs.getBoolPref("live_high_bitrate", false);
			Log.w("LivePlayer",
					"boost decision: room=" + loggedRoomId + " acceptQn=" + acceptQn + " isTranscoded=" + isTranscoded
					+ " highBitratePref=" + highBitratePref + " \u2192 boostEnabled=" + boostEnabled);
			// The line list is rebuilt from scratch on every load, in a list of its own that the main
			// thread takes with its index below, so the settings panel and the stats ticker never
			// index a list this thread is changing. failedLines still holds the old list's indices.
			ArrayList<LiveLine> lines = new ArrayList<>();
			if (streams != null) {
				MutableInt lineNumber = new MutableInt();
				lineNumber.value = 1;
				collectLines(streams, activity, lines, lineNumber, "http_hls");
				collectLines(streams, activity, lines, lineNumber, "http_stream");
			}
			// Audio-only keeps just the .flv lines, but only if there is at least one; otherwise
			// all lines stay.
			if (audioOnly) {
				ArrayList<LiveLine> flvLines = new ArrayList<>();
				for (LiveLine line : lines) {
					if (StringUtils2.substringBefore(line.base, '?').endsWith(".flv")) {
						flvLines.add(line);
					}
				}
				if (!flvLines.isEmpty()) {
					lines.clear();
					lines.addAll(flvLines);
				}
			}
			Integer originBitrate = null;
			// The first line whose extra text carries origin_bitrate sets the source bitrate; 0
			// when none does.
			for (LiveLine line : lines) {
				originBitrate = parseOriginBitrate(line.extra);
				if (originBitrate != null) break;
			}
			activity.sourceBitrateKbps = originBitrate != null ? originBitrate : 0;
			// Decoder height limits keyed by lowercase codec name. The key set serves as the set
			// of hardware codecs, and a missing "avc" entry counts as height 0.
			Map decoderMaxHeights = BilibiliApi.getMaxHeights();
			LinkedHashMap heights = (LinkedHashMap) decoderMaxHeights;
			Set hwCodecs = heights.keySet();
			Integer avcMaxHeight = (Integer) heights.get("avc");
			boolean avcSupports1440 = (avcMaxHeight != null ? avcMaxHeight : 0) >= 1440;
			String preferred = AppPrefs.getStringPref("live_preferred_codec", "");
			String preferredCodec = (preferred == null ? "" : preferred).toLowerCase(Locale.ROOT);
			// A stored preference keeps only the lines of that codec, compared case-insensitively.
			// When the room offers none, all lines stay and a warning is logged.
			if (preferredCodec.length() > 0) {
				ArrayList<LiveLine> matched = new ArrayList<>();
				for (LiveLine line : lines) {
					if (line.codec.toLowerCase(Locale.ROOT).equals(preferredCodec)) {
						matched.add(line);
					}
				}
				if (!matched.isEmpty()) {
					lines.clear();
					lines.addAll(matched);
				} else {
					Log.w("LivePlayer",
							"preferredCodec=" + preferredCodec + " not available in room " + activity.roomId
							+ ", keeping all lines");
				}
			} else {
				// Auto mode keeps lines with no codec name or a codec in the hardware set, but
				// only swaps the list when that drops some lines and keeps at least one. Example:
				// four lines, two hevc, no hevc decoder: two stay. If all four were undecodable,
				// all four would stay.
				ArrayList<LiveLine> decodable = new ArrayList<>();
				for (LiveLine line : lines) {
					if (line.codec.length() == 0 || hwCodecs.contains(line.codec.toLowerCase(Locale.ROOT))) {
						decodable.add(line);
					}
				}
				if (!decodable.isEmpty() && decodable.size() < lines.size()) {
					Log.w("LivePlayer",
							"auto codec: dropped " + (lines.size() - decodable.size())
							+ " non-HW-decodable line(s)");
					lines.clear();
					lines.addAll(decodable);
				}
			}
			// Raw candidates are made only when the AVC decoder reaches a height of 1440. Each
			// transcoded line on a host without "gotcha" (any case) whose path carries a quality
			// tag yields one avc line with the tag removed and an empty extra. The seen set of
			// host plus base keeps each pair unique across existing and new lines.
			if (boostEnabled && avcSupports1440) {
				// Derive untranscoded candidates by stripping the quality tag from transcoded paths.
				ArrayList<LiveLine> rawCandidates = new ArrayList<>();
				LinkedHashSet<String> seen = new LinkedHashSet<>();
				for (LiveLine line : lines) {
					seen.add(line.host + line.base);
				}
				for (LiveLine line : lines) {
					if (!line.isRaw && !StringUtils2.contains(line.host, "gotcha", true)) {
						String rawBase = extractQualityTag(line.base);
						if (rawBase != null && seen.add(line.host + rawBase)) {
							// Numbered after all existing lines and earlier candidates: with five
							// lines the first candidate is number 6.
							String name = activity.getString(R.string.live_player_line_numbered,
									lines.size() + rawCandidates.size() + 1)
									+ " (H.264) \u00b7 "
									+ activity.getString(R.string.live_player_line_tag_raw);
							rawCandidates.add(new LiveLine(name, line.host, rawBase, "", "avc", true));
						}
					}
				}
				lines.addAll(rawCandidates);
				Log.w("LivePlayer",
						"boost: synthesized " + rawCandidates.size() + " raw candidate(s) from transcoded lines");
			}
			if (boostEnabled) {
				int rawCount = 0;
				for (LiveLine line : lines) {
					if (line.isRaw) rawCount++;
				}
				Log.w("LivePlayer",
						"boost: " + lines.size() + " lines collected, " + rawCount + " tagged raw");
			}
			int chosen;
			// An explicit line index is used as given; otherwise lines are probed only when there
			// is more than one.
			if (lineIndex != null) {
				chosen = lineIndex;
			} else if (lines.size() > 1) {
				chosen = pickFastestLine(lines, boostEnabled && avcSupports1440);
			} else {
				chosen = 0;
			}
			// An index past the end, such as one picked from an older, longer list, falls back to
			// 0.
			int current = chosen >= lines.size() ? 0 : chosen;
			String url;
			// Without any line, the first durl entry becomes a single default line; with no durl
			// either the URL stays empty and the load fails below.
			if (lines.isEmpty()) {
				JSONArray durl = playInfo.optJSONArray("durl");
				if (durl != null && durl.length() > 0) {
					url = durl.getJSONObject(0).optString("url", "");
					lines.add(new LiveLine(activity.getString(R.string.live_player_line_default), url));
				} else {
					url = "";
				}
			} else {
				LiveLine line = lines.get(current);
				// The full URL is host, then base path, then the url_info extra query.
				url = line.host + line.base + line.extra;
				activity.logOverlay().info("device  HW maxHeight=" + decoderMaxHeights);
				LogOverlay overlay = activity.logOverlay();
				int shownQn = qn == null ? activity.currentQn : qn;
				int lineNumber = current + 1;
				int lineCount = lines.size();
				String codec = line.codec;
				if (codec.length() == 0) {
					codec = "?";
				}
				boolean raw = line.isRaw;
				String host = extractHost(url);
				overlay.info("stream  qn=" + shownQn + "  line " + lineNumber + "/" + lineCount + "  " + codec + "  raw=" + raw
						+ "  boost=" + boostEnabled + "  " + host);
			}
			// The list and chosen index are swapped in together by one runnable, which is posted
			// even when the empty-URL check below then fails.
			activity.mainHandler.post(() -> {
				activity.lines.clear();
				activity.lines.addAll(lines);
				activity.currentLineIndex = current;
			});
			if (url.length() == 0) {
				throw new Exception("\u65e0\u6cd5\u83b7\u53d6\u6709\u6548\u64ad\u653e\u5730\u5740");
			}
			ArrayList<LiveQuality> qualities = new ArrayList<>();
			// The first positive current_qn from a format's first codec is taken as the quality
			// the stream reports; later formats are skipped once one is found.
			Integer streamQn = null;
			if (streams != null) {
				int length = streams.length();
				for (int i = 0; i < length; i++) {
					JSONArray formats = streams.getJSONObject(i).optJSONArray("format");
					if (formats != null) {
						int formatCount = formats.length();
						for (int j = 0; j < formatCount; j++) {
							JSONArray codecs = formats.getJSONObject(j).optJSONArray("codec");
							if (codecs != null && codecs.length() > 0 && streamQn == null) {
								int value = codecs.getJSONObject(0).optInt("current_qn", 0);
								streamQn = value > 0 ? value : null;
							}
						}
					}
				}
			}
			// Qualities come from g_qn_desc entries with a non-empty description; when accept_qn
			// was found, entries outside it are left out.
			JSONArray qnDescs = playUrl != null ? playUrl.optJSONArray("g_qn_desc") : null;
			if (qnDescs != null) {
				int length = qnDescs.length();
				for (int i = 0; i < length; i++) {
					JSONObject descObject = qnDescs.getJSONObject(i);
					String desc = descObject.optString("desc", "");
					int value = descObject.optInt("qn", 0);
					if (desc.length() > 0) {
						if (!acceptQn.isEmpty() && !acceptQn.contains(value)) {
							continue;
						}
						qualities.add(new LiveQuality(desc, value));
					}
				}
			}
			// A requested qn wins, else the stream's own qn; with neither, currentQn keeps its
			// value. currentQn is written here on the load thread.
			if (qn != null) {
				activity.currentQn = qn;
			} else if (streamQn != null) {
				activity.currentQn = streamQn;
			}
			activity.mainHandler.post(() -> {
				activity.qualities.clear();
				activity.qualities.addAll(qualities);
			});
			LiveQuality match = null;
			for (LiveQuality quality : qualities) {
				if (quality.qualityNumber == activity.currentQn) {
					match = quality;
					break;
				}
			}
			String label;
			// No match, or a null description, falls back to the "original" label.
			if (match == null || (label = match.description) == null) {
				label = activity.getString(R.string.live_player_quality_original);
			}
			activity.qualityLabel = label;
			SerializableLong liveStart = new SerializableLong();
			if (roomInfo != null) {
				long uid = roomInfo.optLong("uid", 0L);
				if (uid > 0L) {
					activity.anchorUid = uid;
				}
				// live_time becomes epoch ms, or 0 when absent or unreadable.
				liveStart.value = parseLiveTime(roomInfo.optString("live_time", ""));
			}
			if (roomInfo != null) {
				String roomName = roomInfo.optString("title", "");
				if (roomName != null) {
					title = roomName;
				}
			}
			// Kids mode blocks playback when the allowed time has run out, or when only followed
			// anchors are allowed and this anchor uid is not allowed.
			boolean timeUp = KidsMode.isTimeLimitEnabled() && !KidsMode.isWithinAllowedTime();
			if (!timeUp && (!KidsMode.isWhitelistOnlyFollowed() || KidsMode.isAllowed(activity.anchorUid))) {
				RoomSession currentSession = activity.roomSession;
				// The first accepted load creates the session with the current room as both source
				// and active room and keeps the current anchor name as the source name. Later
				// loads move the active room and uid and end any pending switch.
				if (currentSession == null) {
					int newRoomId = activity.roomId;
					RoomSession created = new RoomSession(newRoomId, newRoomId, activity.anchorUid);
					activity.sourceAnchorName = activity.anchorName;
					activity.roomSession = created;
				} else {
					currentSession.setActiveRoomId(activity.roomId);
					currentSession.setActiveAnchorUid(activity.anchorUid);
					currentSession.clearSwitching();
				}
				// The init task receives the generation, title, start time, URL and room; the
				// session updates above are done on this thread before it is posted.
				activity.mainHandler.post(new LivePlayerInitTask(activity, generation, title, liveStart, url, isSwitch, activity.roomId));
				return;
			}
			// An expired time limit takes precedence over the whitelist message.
			int message = timeUp ? R.string.kids_time_up : R.string.kids_toast_blocked_live;
			activity.mainHandler.post(new AsyncJob(activity, generation, message));
		} catch (Exception e) {
			// Any exception, including JSON errors and the ones thrown above, is logged to logcat
			// and the overlay and handed to the main thread with the generation.
			Log.e("LivePlayer", "Init error", e);
			activity.logOverlay().error("\u2716 init: " + e.getClass().getSimpleName() + ": " + e.getMessage());
			activity.mainHandler.post(new PlayerTask7(activity, generation, e, 1));
		}
	}

	/**
	 * Appends one line per url_info entry of every codec of every format in the streams whose
	 * protocol_name equals protocol, so a codec with three hosts gives three lines sharing
	 * base_url. Checked JSON exceptions are rethrown unchecked through sneakyThrow.
	 */
	public static final void collectLines(JSONArray streams, LivePlayerActivity activity, ArrayList<LiveLine> target, MutableInt lineNumber, String protocol) {
		try {
			int length = streams.length();
			for (int i = 0; i < length; i++) {
				JSONObject stream = streams.getJSONObject(i);
				if (stream.optString("protocol_name").equals(protocol)) {
					JSONArray formats = stream.optJSONArray("format");
					if (formats != null) {
						int formatCount = formats.length();
						for (int j = 0; j < formatCount; j++) {
							JSONArray codecs = formats.getJSONObject(j).optJSONArray("codec");
							if (codecs != null) {
								int codecCount = codecs.length();
								for (int k = 0; k < codecCount; k++) {
									JSONObject codec = codecs.getJSONObject(k);
									String baseUrl = codec.optString("base_url", "");
									String codecName = codec.optString("codec_name", "");
									// HEVC served as .flv is skipped entirely.
									if (codecName.equalsIgnoreCase("hevc") && StringUtils2.substringBefore(baseUrl, '?').endsWith(".flv")) {
										continue;
									}
									// The path is compared lowercased. "/live/room_2500_hevc.m3u8"
									// has a tag before ".m3u8" and is transcoded;
									// "/live/room.m3u8" has none and counts as raw.
									String path = StringUtils2.substringBefore(baseUrl, '?').toLowerCase(Locale.ROOT);
									List<String> tags = Arrays.asList("_bluray", "_prohevc", "_blueray", "_4k", "_uhd",
											"_pro_h264", "_hevc", "_avc", "_h264", "_h265");
									// A path without any transcode tag is the untranscoded source stream.
									boolean isRaw = true;
									for (String tag : tags) {
										if (path.contains(tag + ".m3u8") || path.contains(tag + ".flv") || path.contains(tag + "/")) {
											isRaw = false;
											break;
										}
									}
									JSONArray urlInfos = codec.optJSONArray("url_info");
									if (urlInfos != null) {
										int urlCount = urlInfos.length();
										for (int u = 0; u < urlCount; u++) {
											JSONObject urlInfo = urlInfos.getJSONObject(u);
											// hevc and avc (any case) get readable suffixes, an
											// empty codec none, and any other codec its own name
											// in brackets.
											String lower = codecName.toLowerCase(Locale.ROOT);
											String codecSuffix;
											if (lower.equals("hevc")) {
												codecSuffix = " (H.265)";
											} else if (lower.equals("avc")) {
												codecSuffix = " (H.264)";
											} else if (lower.equals("")) {
												codecSuffix = "";
											} else {
												codecSuffix = " (" + codecName + ")";
											}
											String rawTag = isRaw
													? " \u00b7 " + activity.getString(R.string.live_player_line_tag_raw)
													: "";
											// The shared counter is read then incremented, so
											// numbering continues over url_info entries and over
											// calls.
											String name = activity.getString(R.string.live_player_line_numbered, lineNumber.value++)
													+ codecSuffix + rawTag;
											String host = urlInfo.optString("host", "");
											String extra = urlInfo.optString("extra", "");
											target.add(new LiveLine(name, host, baseUrl, extra, codecName, isRaw));
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" as Asia/Shanghai local time into epoch ms. Empty text, the
	 * all-zero placeholder and unparseable text give 0.
	 */
	public static long parseLiveTime(String time) {
		if (time.length() != 0 && !time.equals("0000-00-00 00:00:00")) {
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
				Date date = format.parse(time);
				if (date != null) {
					return date.getTime();
				}
			} catch (Exception e) {}
		}
		return 0L;
	}

	/**
	 * Runs a D-pad action code: 0 toggles the controls, 1 opens the danmaku input, 2 the settings
	 * panel, 5 the anchor panel (a toast without an anchor uid), 9 does nothing, 15 reloads from
	 * scratch, and any other code shows the controls.
	 */
	public final void performDpadAction(int action) {
		if (action == 0) {
			// In audio-only mode the controls are not hidden here; they are shown, and
			// scheduleHideControls then sets no timer.
			if (controlsVisible && !audioOnly) {
				controlsVisible = false;
				updateControlsVisibility();
				return;
			}
			showControls();
			return;
		}
		if (action == 1) {
			openDanmakuInput();
			return;
		}
		if (action == 2) {
			toggleSettingsPanel();
			return;
		}
		if (action == 5) {
			if (anchorUid <= 0L) {
				Toast.makeText(this, getString(R.string.live_player_no_anchor_info), Toast.LENGTH_SHORT).show();
				return;
			}
			showAnchorPanel();
			return;
		}
		if (action == 9) {
			return;
		}
		if (action == 15) {
			Toast.makeText(this, getString(R.string.live_player_refreshing), Toast.LENGTH_SHORT).show();
			loadStream(this, null, null, 3);
			return;
		}
		showControls();
	}

	/**
	 * Runs a shortcut action, whose codes differ from the D-pad ones: 0 nothing, 1 toggles
	 * controls, 2 play or pause, 3 danmaku on or off, 7 settings, 10 anchor panel (controls
	 * without an anchor uid), 15 danmaku input. Other codes are mapped through DpadActions and,
	 * when that gives null, show the controls.
	 */
	public final void performShortcutAction(int action) {
		if (action == 0) {
			return;
		}
		if (action == 1) {
			if (controlsVisible && !audioOnly) {
				controlsVisible = false;
				updateControlsVisibility();
				return;
			}
			showControls();
			return;
		}
		if (action == 2) {
			togglePlayPause();
			return;
		}
		if (action == 3) {
			// Flips the flag, stores it and redraws; the toast reads the new value.
			boolean enabled = danmakuEnabled ^= true;
			AppPrefs.putBoolPref("danmaku_enabled", enabled);
			applyDanmakuSettings();
			renderControlBar();
			Toast.makeText(this,
					getString(danmakuEnabled ? R.string.player_toast_danmaku_on : R.string.player_toast_danmaku_off), Toast.LENGTH_SHORT).show();
			return;
		}
		if (action == 7) {
			toggleSettingsPanel();
			return;
		}
		if (action == 10) {
			if (anchorUid <= 0L) {
				showControls();
				return;
			}
			showAnchorPanel();
			return;
		}
		if (action == 15) {
			openDanmakuInput();
			return;
		}
		Integer dpadAction = DpadActions.toDpadAction(action);
		if (dpadAction != null) {
			performDpadAction(dpadAction);
			return;
		}
		showControls();
	}

	/**
	 * Chooses the line to try after the current one, or null. Candidates are all other lines not
	 * in failedLines, or all other lines when each of them failed. Passes in order: a line neither
	 * raw nor on a host containing "gotcha204"; any line off such hosts, raw ones included; then,
	 * only with allowRaw, a non-raw line and finally the first candidate. Example: current A, B
	 * raw, C on such a host: the first pass finds nothing and the second returns B.
	 */
	public final Integer pickNextLine(boolean allowRaw) {
		ArrayList<LiveLine> list = lines;
		// One line or none leaves nothing to switch to.
		if (list.size() <= 1) {
			return null;
		}
		ArrayList<Integer> candidates = new ArrayList<>();
		for (int index = 0; index < list.size(); index++) {
			if (index != currentLineIndex && !failedLines.contains(index)) {
				candidates.add(index);
			}
		}
		if (candidates.isEmpty()) {
			candidates = new ArrayList<>();
			for (int index = 0; index < list.size(); index++) {
				if (index != currentLineIndex) {
					candidates.add(index);
				}
			}
		}
		for (Integer candidate : candidates) {
			LiveLine line = list.get(candidate);
			if (!line.host.contains("gotcha204") && !line.isRaw) {
				return candidate;
			}
		}
		for (Integer candidate : candidates) {
			if (!list.get(candidate).host.contains("gotcha204")) {
				return candidate;
			}
		}
		if (allowRaw) {
			for (Integer candidate : candidates) {
				if (!list.get(candidate).isRaw) {
					return candidate;
				}
			}
			return (Integer) ListUtils.first(candidates);
		}
		return null;
	}

	/**
	 * Drops samples older than sampleWindowMs but leaves at least one. Example with now 20000 and
	 * samples at 5000, 9000 and 15000: the first two are more than 10000 ms old and go, 15000
	 * stays.
	 */
	public final void trimBandwidthSamples(long now) {
		while (true) {
			LinkedBlockingDeque<Pair> samples = this.bandwidthSamples;
			if (samples.size() <= 1) {
				return;
			}
			Pair oldest = samples.peekFirst();
			// Stops at the first sample inside the window, relying on samples being added in time
			// order.
			if (oldest == null || now - ((Number) oldest.first).longValue() <= sampleWindowMs) {
				break;
			}
			samples.pollFirst();
		}
	}

	/**
	 * Rebuilds the control bar: five fixed entries, a members entry when the session has more than
	 * one member, and the anchor entry last. Each entry is selected when its position equals
	 * controlFocus, and its click listener gets the same position. Nothing happens before the bar
	 * exists.
	 */
	public final void renderControlBar() {
		ViewGroup group = controlBar;
		if (group != null) {
			group.removeAllViews();
			ArrayList<View> buttons = controlButtons;
			buttons.clear();
			String playLabel = getString(paused ? R.string.live_player_play : R.string.live_player_pause);
			MenuEntry playEntry = new MenuEntry(playLabel, controlFocus == 0);
			MenuEntry refreshEntry = new MenuEntry(getString(R.string.live_player_refresh), controlFocus == 1);
			MenuEntry settingsEntry = new MenuEntry(getString(R.string.live_player_settings), controlFocus == 2);
			MenuEntry danmakuEntry = new MenuEntry(getString(R.string.player_dpad_action_danmaku), controlFocus == 3);
			String audioLabel = getString(audioOnly ? R.string.player_audio_only_switch_video
					: R.string.player_control_audio_only);
			MenuEntry audioEntry = new MenuEntry(audioLabel, controlFocus == 4);
			ArrayList<MenuEntry> entries = new ArrayList<>(Arrays.asList(playEntry, refreshEntry, settingsEntry, danmakuEntry, audioEntry));
			RoomSession session = this.roomSession;
			if (session != null && session.members.size() > 1) {
				entries.add(new MenuEntry(getString(R.string.live_player_members), controlFocus == 5));
			}
			String anchor = anchorName;
			if (anchor == null || anchor.length() <= 0) {
				anchor = getString(R.string.live_player_anchor_info);
			}
			// entries.size() before the add is the anchor entry's position, 5 or 6.
			entries.add(new MenuEntry(anchor, controlFocus == entries.size()));
			int index = 0;
			for (MenuEntry entry : entries) {
				// A fixed-width spacer goes before every entry after the first.
				if (index > 0) {
					View spacer = new View(this);
					int spacerWidth = (int) (density() * 20);
					group.addView(spacer, new LinearLayout.LayoutParams(spacerWidth, 1));
				}
				// While the audio-only buttons hold focus, no control bar entry is highlighted.
				boolean highlighted = entry.selected && !audioOnlyButtonsFocused;
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(0);
				layout.setGravity(Gravity.CENTER_VERTICAL);
				int padH = (int) (density() * 20);
				int padV = (int) (density() * 12);
				GradientDrawable drawable = UiHelper.setPaddingWithBackground(layout, padH, padV, padH, padV);
				drawable.setCornerRadius(density() * 8);
				if (highlighted) {
					int color = accentColor;
					// The highlight uses the accent color with the theme alpha scaled to 0..255.
					ViewUtils.setArgbColor(color, (int) (AppPrefs.videoCardThemeAlpha() * 255), Color.red(color), Color.green(color), drawable);
				} else {
					drawable.setColor(452984831);
				}
				layout.setBackground(drawable);
				TextView label = new TextView(this);
				label.setText(entry.label);
				label.setTextColor(-1);
				label.setTextSize(2, (float) (AppPrefs.appFontScale() * 20.0));
				label.setTypeface(Typeface.DEFAULT_BOLD);
				layout.addView(label);
				layout.setClickable(true);
				layout.setOnClickListener(new LivePlayerClickListener(this, index, 1));
				buttons.add(layout);
				group.addView(layout);
				index++;
			}
		}
	}

	/**
	 * Reloads at currentQn with the line picked again, within a budget of maxRecoverAttempts; the
	 * count returns to zero once more than recoverBudgetWindowMs passed since the last attempt.
	 * Example with 4 and 20 s: attempts at 0, 5, 10 and 15 s run, one at 18 s returns false, one
	 * at 40 s starts a new count. Returns whether a reload was started.
	 */
	public final boolean recoverLiveStream(String reason) {
		long now = System.currentTimeMillis();
		if (now - lastRecoverTime > recoverBudgetWindowMs) {
			this.recoverAttempts = 0;
		}
		int attempts = this.recoverAttempts;
		int maxAttempts = this.maxRecoverAttempts;
		if (attempts >= maxAttempts) {
			Log.w("LivePlayer", "recoverLiveStream(" + reason + "): budget exhausted, giving up");
			logOverlay().error("\u2716 reconnect  " + reason + " \u6b21\u6570\u5df2\u7528\u5c3d");
			return false;
		}
		// The time of every attempt is recorded, so the window is measured from the latest one.
		int attempt = this.recoverAttempts = attempts + 1;
		lastRecoverTime = now;
		Log.w("LivePlayer", "recoverLiveStream(" + reason + ") #" + attempt + "/" + maxAttempts);
		logOverlay().warn("reconnect  " + reason + " #" + this.recoverAttempts + "/" + maxAttempts);
		Toast.makeText(this, getString(R.string.player_banner_network_reconnecting), Toast.LENGTH_SHORT).show();
		loadStream(this, currentQn, null, 2);
		return true;
	}

	/**
	 * Repaints the audio-only buttons. The focused one gets the accent at theme alpha only when
	 * the buttons hold focus and the window is not in touch mode; the button at index 1 shows play
	 * or pause from paused.
	 */
	public final void renderAudioOnlyButtons() {
		boolean focused = audioOnlyButtonsFocused && !getWindow().getDecorView().isInTouchMode();
		List buttons = (List) audioOnlyButtons;
		TextView playButton = (TextView) (1 < buttons.size() ? buttons.get(1) : null);
		if (playButton != null) {
			playButton.setText(getString(paused ? R.string.live_player_play : R.string.live_player_pause));
		}
		int index = 0;
		for (Object item : (Iterable) audioOnlyButtons) {
			View button = (TextView) item;
			GradientDrawable drawable = new GradientDrawable();
			drawable.setCornerRadius(density() * 8);
			int color;
			if (focused && index == audioOnlyFocus) {
				int accent = accentColor;
				color = Color.argb((int) (AppPrefs.videoCardThemeAlpha() * 255), Color.red(accent), Color.green(accent), Color.blue(accent));
			} else {
				color = 452984831;
			}
			drawable.setColor(color);
			button.setBackground(drawable);
			index++;
		}
	}

	/**
	 * Takes the player out of the field before stopping and releasing it, so a second call finds
	 * null and returns. The time taken is logged.
	 */
	public final void releasePlayer() {
		ExoPlayer engine = this.player;
		if (engine == null) {
			return;
		}
		this.player = null;
		long start = SystemClock.elapsedRealtime();
		engine.stop();
		engine.release();
		Log.w("LivePlayer",
				"ANRProbe release() took " + (SystemClock.elapsedRealtime() - start) + "ms thread="
				+ Thread.currentThread().getName());
	}

	/**
	 * Clears samples, byte count and sample time, so the next rate is built from fresh samples
	 * after a pause, stop or reload.
	 */
	public final void resetBandwidthStats() {
		bandwidthSamples.clear();
		bytesLoaded.set(0L);
		lastBytesSampleTime = 0L;
	}

	/**
	 * Keeps at most one info ticker queued by removing it first, and posts it again only with a
	 * live start time, a PK end time or the stats overlay on.
	 */
	public final void scheduleInfoTicker() {
		Handler handler = mainHandler;
		LivePlayerTicker ticker = infoTicker;
		handler.removeCallbacks(ticker);
		if (liveStartTime <= 0L && pkEndTime <= 0L) {
			if (!AppPrefs.getBoolPref("live_show_stats", false)) {
				return;
			}
		}
		handler.post(ticker);
	}

	/**
	 * A valid index reloads that line, and defaults 1 drops the qn so the worker uses currentQn;
	 * with no valid index it reloads at currentQn and picks a line again.
	 */
	public final void reloadCurrentLine() {
		int index = this.currentLineIndex;
		Integer line = index;
		if (index < 0 || index >= lines.size()) {
			line = null;
		}
		if (line != null) {
			loadStream(this, null, line, 1);
			return;
		}
		loadStream(this, currentQn, null, 2);
	}

	/**
	 * Restarts the 4 s auto-hide; in audio-only mode it only cancels, so the controls stay up.
	 */
	public final void scheduleHideControls() {
		LivePlayerTask task = hideControlsTask;
		Handler handler = mainHandler;
		if (task != null) {
			handler.removeCallbacks(task);
		}
		if (audioOnly) {
			return;
		}
		handler.postDelayed(hideControlsTask = new LivePlayerTask(3, this), 4000L);
	}

	public final void showControls() {
		controlsVisible = true;
		updateControlsVisibility();
		scheduleHideControls();
	}

	/**
	 * Switches playback to another room of the session. Calls without a session, during a running
	 * switch, or for the room already shown are ignored. isSwitching stays set until a load
	 * reaches the session update in loadStreamInBackground, so repeated presses start one switch.
	 * The anchor name comes from the member with that room, if any.
	 */
	public final void switchRoom(int targetRoomId) {
		RoomSession session = this.roomSession;
		if (session == null || session.isSwitching || targetRoomId == roomId) {
			return;
		}
		session.isSwitching = true;
		session.activeRoomId = targetRoomId;
		initialRoomId = targetRoomId;
		roomId = targetRoomId;
		LiveMember member = null;
		for (Object item : session.members) {
			if (((LiveMember) item).roomId == targetRoomId) {
				member = (LiveMember) item;
				break;
			}
		}
		if (member != null) {
			anchorName = member.uname;
		}
		CommentPanel panel = this.sidePanel;
		if (panel != null) {
			panel.hide();
		}
		Toast.makeText(this, getString(R.string.live_player_switching_room), Toast.LENGTH_SHORT).show();
		// A fresh load, so viewer counts clear and room info is fetched for the new room.
		loadStream(this, null, null, 3);
	}

	/**
	 * Hides the audio-only overlay outside audio-only mode; in that mode it builds it on first use
	 * and shows it. It is inserted at the index of controlsOverlay in the player's FrameLayout
	 * parent, which places it under the controls; without such a parent nothing is built. The
	 * buttons are switch to video, play or pause, and exit, matching the indices dispatchKeyEvent
	 * acts on.
	 */
	public final void updateAudioOnlyOverlay() {
		if (!audioOnly) {
			View overlay = audioOnlyOverlay;
			if (overlay != null) {
				overlay.setVisibility(View.GONE);
			}
			return;
		}
		View overlay = audioOnlyOverlay;
		if (overlay == null) {
			View video = this.playerView;
			ViewParent parent = video != null ? video.getParent() : null;
			ViewGroup group = parent instanceof FrameLayout ? (FrameLayout) parent : null;
			if (group == null) {
				return;
			}
			LinearLayout row = new LinearLayout(this);
			row.setOrientation(0);
			row.setGravity(Gravity.CENTER);
			row.setVisibility(View.GONE);
			List<Integer> labels = Arrays.asList(R.string.player_audio_only_switch_video,
					R.string.live_player_pause,
					R.string.player_audio_only_exit);
			ArrayList<TextView> buttons = new ArrayList<>(labels.size());
			int index = 0;
			for (Integer labelRes : labels) {
				TextView button = new TextView(this);
				button.setText(getString(labelRes));
				button.setTextColor(-1);
				button.setTextSize(2, (float) (20.0 * AppPrefs.appFontScale()));
				button.setTypeface(Typeface.DEFAULT_BOLD);
				float gap = 20;
				int padH = (int) (density() * gap);
				int padV = (int) (12 * density());
				button.setPadding(padH, padV, padH, padV);
				button.setOnClickListener(new LivePlayerClickListener(this, index, 0));
				ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(-2, -2);
				if (index > 0) {
					params.setMarginStart((int) (density() * gap));
				}
				row.addView(button, params);
				buttons.add(button);
				index++;
			}
			// From here audioOnlyButtons holds the three TextViews.
			audioOnlyButtons = buttons;
			FrameLayout container = new FrameLayout(this);
			container.setBackgroundColor(-13421773);
			container.addView(row, new FrameLayout.LayoutParams(-2, -2, 17));
			group.addView(container, group.indexOfChild(controlsOverlay), new FrameLayout.LayoutParams(-1, -1));
			audioOnlyOverlay = container;
			audioOnlyButtonRow = row;
			overlay = container;
		}
		overlay.setVisibility(View.VISIBLE);
		View row = audioOnlyButtonRow;
		if (row != null) {
			row.setVisibility(View.VISIBLE);
			renderAudioOnlyButtons();
		}
	}

	/**
	 * Copies the accent, theme alpha and panel background color and alpha into the side panel
	 * before it is shown, so preference changes apply on the next open.
	 */
	public final void applyPanelTheme() {
		CommentPanel panel = this.sidePanel;
		if (panel != null) {
			panel.accentColor = accentColor;
		}
		if (panel != null) {
			panel.alphaFactor = (float) AppPrefs.videoCardThemeAlpha();
		}
		CommentPanel colorPanel = this.sidePanel;
		if (colorPanel != null) {
			colorPanel.backgroundColor = AppPrefs.panelBackgroundColor();
		}
		CommentPanel alphaPanel = this.sidePanel;
		if (alphaPanel != null) {
			alphaPanel.backgroundAlpha = (float) AppPrefs.panelBackgroundAlpha();
		}
	}

	/**
	 * Flips audio-only mode and reloads at currentQn with the line picked again, since the
	 * audio-only worker keeps only .flv lines. Entering focuses the play or pause button, cancels
	 * auto-hide and shows the controls; leaving restarts auto-hide. Danmaku are hidden in
	 * audio-only mode.
	 */
	public final void toggleAudioOnly() {
		boolean wasAudioOnly = audioOnly;
		// The overlay buttons take focus exactly when audio-only turns on.
		audioOnlyButtonsFocused = audioOnly = !wasAudioOnly;
		if (!wasAudioOnly) {
			audioOnlyFocus = 1;
			LivePlayerTask task = hideControlsTask;
			if (task != null) {
				mainHandler.removeCallbacks(task);
			}
			controlsVisible = true;
			updateControlsVisibility();
		} else {
			scheduleHideControls();
		}
		View danmaku = this.danmakuView;
		if (danmaku != null) {
			danmaku.setVisibility(audioOnly ? 8 : 0);
		}
		updateAudioOnlyOverlay();
		renderControlBar();
		loadStream(this, currentQn, null, 2);
	}

	/**
	 * Without a player nothing happens. Resuming reloads the current line instead of calling play;
	 * pausing pauses the player, stops the stall watchdog and drops queued danmaku. Bandwidth
	 * stats reset either way, and the keep-screen flag, control bar, overlay and stats are
	 * refreshed.
	 */
	public final void togglePlayPause() {
		Player control = this.player;
		if (control == null) {
			return;
		}
		if (paused) {
			paused = false;
			resetBandwidthStats();
			DanmakuView danmaku = this.danmakuView;
			if (danmaku != null) {
				danmaku.resume();
			}
			reloadCurrentLine();
		} else {
			control.pause();
			mainHandler.removeCallbacks(stallWatchdog);
			pendingDanmaku.clear();
			DanmakuView danmaku = this.danmakuView;
			if (danmaku != null) {
				danmaku.pause();
			}
			paused = true;
			resetBandwidthStats();
		}
		updateKeepScreenOn();
		renderControlBar();
		updateAudioOnlyOverlay();
		updateStatsDisplay();
	}

	/**
	 * Shows or hides the controls, updates the audio-only overlay and reapplies the system UI
	 * flags in one place.
	 */
	public final void updateControlsVisibility() {
		View overlay = this.controlsOverlay;
		if (overlay != null) {
			overlay.setVisibility(controlsVisible ? 0 : 8);
		}
		updateAudioOnlyOverlay();
		getWindow().getDecorView().setSystemUiVisibility(MediaUtils.systemUiFlags(this));
	}

	/**
	 * Keeps the block overlay in step with the plugin: with the dev overlay off it is hidden; with
	 * it on it is created on first use at the bottom start of the player's parent and shows
	 * blocked and received counts and the rule count. Without a plugin nothing happens.
	 */
	public final void updateBlockOverlay() {
		DanmakuBlockPlugin plugin = this.blockPlugin;
		if (plugin != null) {
			if (!plugin.config.devOverlay) {
				View overlay = this.blockOverlay;
				if (overlay != null) {
					overlay.setVisibility(View.GONE);
					return;
				}
			} else {
				View video = this.playerView;
				ViewGroup group = null;
				ViewParent parent = video != null ? video.getParent() : null;
				if (parent instanceof FrameLayout) {
					group = (FrameLayout) parent;
				}
				if (group != null) {
					if (this.blockOverlay == null) {
						TextView view = new TextView(this);
						view.setTextColor(-1275068417);
						view.setTextSize(12.0F);
						float padH = 8;
						int left = (int) (density() * padH);
						float padV = 4;
						GradientDrawable drawable = ViewUtils.setPaddingWithBackground(view, left, (int) (density() * padV), (int) (density() * padH), (int) (density() * padV));
						drawable.setColor(-1979711488);
						drawable.setCornerRadius(density() * padV);
						view.setBackground(drawable);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, 8388691);
						params.leftMargin = (int) (density() * 30);
						params.bottomMargin = (int) (density() * 16);
						group.addView(view, params);
						this.blockOverlay = view;
					}
					// Rules counted: partial, exact and regex keywords plus the cloud rules.
					int ruleCount = plugin.config.partialKeywords.size() + plugin.config.exactKeywords.size() + plugin.config.regexPatterns.size() + plugin.getCloudRuleCount();
					TextView overlay = this.blockOverlay;
					if (overlay != null) {
						overlay.setText(getString(R.string.live_player_danmaku_block_overlay,
								blockedCount, receivedCount, ruleCount));
					}
					View shown = this.blockOverlay;
					if (shown != null) {
						shown.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Passes the danmaku style to the view as a map; turning danmaku off sets hideScroll rather
	 * than removing the view.
	 */
	public final void applyDanmakuSettings() {
		DanmakuView view = this.danmakuView;
		if (view != null) {
			Map<String, Object> settings = new LinkedHashMap<>();
			settings.put("opacity", (float) danmakuOpacity);
			settings.put("fontSize", (float) danmakuFontSize);
			settings.put("area", (float) danmakuArea);
			settings.put("duration", (float) danmakuDuration);
			settings.put("trackHeightMultiplier", (float) AppPrefs.trackHeightMultiplier());
			settings.put("hideScroll", !danmakuEnabled);
			settings.put("strokeWidth", (float) AppPrefs.nativeDanmakuStrokeWidth());
			settings.put("strokeAlphaMin", AppPrefs.nativeDanmakuStrokeAlphaMin());
			view.applyStyle(settings);
		}
	}

	/**
	 * 128 is FLAG_KEEP_SCREEN_ON. It is set only while the player is playing and cleared
	 * otherwise, also after the player is released.
	 */
	public final void updateKeepScreenOn() {
		Player control = this.player;
		if (control != null && control.isPlaying()) {
			getWindow().addFlags(128);
			return;
		}
		getWindow().clearFlags(128);
	}

	/**
	 * Fills the stats overlay: line and host, resolution, frame rate and video codec, audio
	 * details, buffer and dropped frames, download rate and source bitrate. The overlay is hidden
	 * when stats are off or no player exists. Formats come from the cached fields first, then from
	 * the player.
	 */
	public final void updateStatsDisplay() {
		TextView view = statsView;
		if (view == null) {
			return;
		}
		if (!AppPrefs.getBoolPref("live_show_stats", false)) {
			if (view.getVisibility() != 8) {
				view.setVisibility(View.GONE);
			}
			return;
		}
		ExoPlayer engine = this.player;
		if (engine == null) {
			if (view.getVisibility() != 8) {
				view.setVisibility(View.GONE);
			}
			return;
		}
		Format video = videoFormat;
		if (video == null) {
			video = engine.getVideoFormat();
		}
		float fps = video != null && video.frameRate > 0.0F ? video.frameRate : 0.0F;
		long now = System.currentTimeMillis();
		DecoderCounters counters = decoderCounters;
		int dropped;
		if (counters != null) {
			synchronized (counters) {}
			int rendered = counters.renderedOutputBufferCount;
			dropped = counters.droppedBufferCount;
			long lastSample = lastFpsSampleTime;
			// Measured fps from rendered buffers since the last sample: 60 frames over 2000 ms
			// gives 30. The first sample only records the baseline.
			if (lastSample > 0L && now > lastSample) {
				measuredFps = (rendered - lastRenderedFrames) * 1000.0F / (now - lastSample);
			}
			lastRenderedFrames = rendered;
			lastFpsSampleTime = now;
		} else {
			dropped = 0;
		}
		// The declared frame rate wins; the measured one is used when the format has none.
		if (!(fps > 0.0F)) {
			fps = measuredFps;
		}
		String fpsText = fps > 0.0F ? String.format("%.0f", fps) : "-";
		int width;
		if (video != null && video.width > 0) {
			width = video.width;
		} else {
			width = engine.getVideoSize().width;
		}
		int height;
		if (video != null && video.height > 0) {
			height = video.height;
		} else {
			height = engine.getVideoSize().height;
		}
		String resolution = width > 0 && height > 0 ? width + "x" + height : "-";
		String codecs;
		if (video == null || (codecs = video.codecs) == null) {
			codecs = "";
		}
		String mime;
		if (video == null || (mime = video.sampleMimeType) == null) {
			mime = "";
		}
		if (codecs.length() <= 0) {
			codecs = mime;
		}
		String videoCodec;
		// HEVC tags are checked before AVC, and Dolby Vision tags only when neither matches.
		if (codecs.startsWith("hev") || codecs.startsWith("hvc") || codecs.contains("hevc")) {
			videoCodec = "H.265";
		} else if (codecs.startsWith("av01")) {
			videoCodec = "AV1";
		} else if (codecs.startsWith("avc") || codecs.contains("avc")) {
			videoCodec = "H.264";
		} else if (codecs.contains("dvhe") || codecs.contains("dvh1")) {
			videoCodec = "Dolby Vision";
		} else if (codecs.length() > 0) {
			videoCodec = StringUtils2.removePrefix(codecs, "video/").toUpperCase(Locale.ROOT);
		} else {
			videoCodec = "-";
		}
		Format audio = audioFormat;
		if (audio == null) {
			audio = engine.getAudioFormat();
		}
		String audioMime;
		if (audio == null || (audioMime = audio.sampleMimeType) == null) {
			audioMime = "";
		}
		String audioCodec;
		// "eac3" is tested before "ac3", which it contains.
		if (audioMime.contains("mp4a") || audioMime.contains("aac")) {
			audioCodec = "AAC";
		} else if (audioMime.contains("opus")) {
			audioCodec = "Opus";
		} else if (audioMime.contains("eac3")) {
			audioCodec = "E-AC3";
		} else if (audioMime.contains("ac3")) {
			audioCodec = "AC3";
		} else if (audioMime.length() > 0) {
			audioCodec = StringUtils2.removePrefix(audioMime, "audio/").toUpperCase(Locale.ROOT);
		} else {
			audioCodec = "-";
		}
		long downloadBps = 0L;
		String sampleRate = audio != null && audio.sampleRate > 0 ? audio.sampleRate / 1000 + "kHz" : "-";
		String channels = audio != null && audio.channelCount > 0 ? audio.channelCount + "ch" : "-";
		String audioBitrate = audio != null && audio.bitrate > 0 ? String.format("%dkbps", audio.bitrate / 1000) : "";
		// Buffered time ahead of the play position in seconds, clamped at 0.
		long buffered = engine.getBufferedPosition() - engine.getCurrentPosition();
		String bufferText = String.format("%.1fs", (buffered < 0L ? 0L : buffered) / 1000.0);
		trimBandwidthSamples(now);
		// While paused the rate reads "0 kbps"; otherwise it starts at -1, shown as "-", until two
		// samples span some time.
		if (!this.paused) {
			Pair oldest = bandwidthSamples.peekFirst();
			Pair newest = bandwidthSamples.peekLast();
			downloadBps = -1L;
			if (oldest != null && newest != null) {
				long newestTime = ((Number) newest.first).longValue();
				long oldestTime = ((Number) oldest.first).longValue();
				// No sample in the last 1.5 s reads as 0. Otherwise the byte difference times 8000
				// over the gap in ms gives bits per second: 1,250,000 bytes in 2000 ms gives
				// 5,000,000, shown as "5.0 Mbps".
				if (now - newestTime > bandwidthStaleMs) {
					downloadBps = 0L;
				} else if (newestTime > oldestTime) {
					downloadBps = (((Number) newest.second).longValue() - ((Number) oldest.second).longValue()) * 8000L
							/ (newestTime - oldestTime);
				}
			}
		}
		int index = currentLineIndex;
		LiveLine line = index >= 0 && index < lines.size() ? lines.get(index) : null;
		String lineName;
		if (line == null || (lineName = line.name) == null) {
			lineName = "-";
		}
		String host = StringUtils2.take(extractHost(streamUrl), 40);
		StringBuilder builder = new StringBuilder();
		builder.append(lineName + " \u00b7 " + host + "\n");
		builder.append(resolution + " @ " + fpsText + "fps \u00b7 " + videoCodec + "\n");
		builder.append(audioCodec + " \u00b7 " + sampleRate + " \u00b7 " + channels);
		if (audioBitrate.length() > 0) {
			builder.append(" \u00b7 ".concat(audioBitrate));
		}
		builder.append('\n');
		builder.append("buf " + bufferText + " \u00b7 drop " + dropped + "\n");
		builder.append("dl ".concat(formatBitrate(downloadBps)));
		if (sourceBitrateKbps > 0) {
			// Stored in kbps, formatted as bps.
			builder.append(" \u00b7 src ".concat(formatBitrate(sourceBitrateKbps * 1000L)));
		}
		view.setText(builder.toString());
		if (view.getVisibility() != 0) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The UI counts as visible while the controls or the side panel are shown.
	 */
	@Override
	public final boolean isUiVisible() {
		if (!controlsVisible) {
			CommentPanel panel = this.sidePanel;
			if (panel == null || !panel.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Resources resolve through the context that LocaleUtils2 wraps.
	 */
	@Override
	public final void attachBaseContext(Context context) {
		super.attachBaseContext(LocaleUtils2.wrapContext(context));
	}

	/**
	 * Applies a member update: replaces the members, marks the session multi-connection when more
	 * than one member appears and none was set, resets it to none at one member or fewer, and
	 * stores the PK period (0 without one). An open members page is refreshed or, with one member
	 * left, closed. The bar is rebuilt because the members entry depends on the count, and the
	 * ticker rescheduled because a PK end time can start it.
	 */
	public final void onMembersUpdated(LiveInteractInfo update) {
		RoomSession session = this.roomSession;
		if (session == null) {
			return;
		}
		List members = update.members;
		session.members = members;
		int size = members.size();
		AudioFeature none = AudioFeature.NONE;
		if (size > 1 && session.interactionType == none) {
			session.interactionType = AudioFeature.MULTI_CONN;
		} else if (members.size() <= 1) {
			session.interactionType = none;
		}
		PkPeriod period = update.primaryKey;
		pkStartTime = period != null ? period.startTime : 0L;
		pkEndTime = period != null ? period.endTime : 0L;
		CommentPanel panel = this.sidePanel;
		if ((panel != null ? panel.mode : null) == PageTab.MEMBERS) {
			if (members.size() > 1) {
				CommentPanel membersPanel = this.sidePanel;
				if (membersPanel != null) {
					membersPanel.updateItems(buildMemberMenu());
				}
			} else {
				CommentPanel membersPanel = this.sidePanel;
				if (membersPanel != null) {
					membersPanel.hide();
				}
			}
		}
		renderControlBar();
		scheduleInfoTicker();
	}

	/**
	 * Index of the value closest to target, the first one on ties, or null for an empty array.
	 * Example: values 0.5, 1.0, 1.5 and target 1.2 give distances 0.7, 0.2, 0.3, so index 1.
	 */
	private static Integer nearestIndex(double[] values, double target) {
		Integer best = null;
		if (values.length > 0) {
			best = 0;
			double bestDiff = Math.abs(values[0] - target);
			for (int index = 1; index < values.length; index++) {
				double diff = Math.abs(values[index] - target);
				if (Double.compare(bestDiff, diff) > 0) {
					bestDiff = diff;
					best = index;
				}
			}
		}
		return best;
	}

	/**
	 * Builds the danmaku settings page: toggle, opacity, font size, area, speed, quality filter,
	 * sync and emotes, then the DanmakuMenuItems entries, then the gift, super chat and guard
	 * switches. Each item's action is a LivePlayerMenuFactory with its own selector. The
	 * preference defaults here match those onLiveEvent and onDanmaku read: gift off, super chat,
	 * guard and emotes on.
	 */
	public final ArrayList buildDanmakuMenu() {
		String toggleTitle = getString(R.string.live_player_danmaku_toggle);
		String toggleValue = danmakuEnabled ? getString(R.string.common_on) : getString(R.string.common_off);
		CommentItem toggle = new CommentItem("toggle", toggleTitle, toggleValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(10, this), 4088);
		String opacityTitle = getString(R.string.live_player_danmaku_opacity);
		// Opacity 0.5 shows "50%".
		String opacityValue = (int) (danmakuOpacity * 100) + "%";
		CommentItem opacity = new CommentItem("opacity", opacityTitle, opacityValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(12, this), 4072);
		String fontSizeTitle = getString(R.string.live_player_danmaku_font_size);
		Integer fontIndex = nearestIndex(AppPrefs.fontSizeSteps, danmakuFontSize);
		// The nearest step is shown one-based; without steps the value shows "3".
		String fontSizeValue = String.valueOf((fontIndex != null ? fontIndex : 2) + 1);
		CommentItem fontSize = new CommentItem("fontsize", fontSizeTitle, fontSizeValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(13, this), 4072);
		String areaTitle = getString(R.string.live_player_danmaku_screen_area);
		Integer areaMatch = nearestIndex(AppPrefs.alphaSteps, danmakuArea);
		// Without steps the second fraction label is used.
		int areaIndex = areaMatch != null ? areaMatch : 1;
		String areaValue = AppPrefs.fractionLabels()[areaIndex];
		CommentItem area = new CommentItem("area", areaTitle, areaValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(14, this), 4072);
		String speedTitle = getString(R.string.live_player_danmaku_speed);
		int[] speedLabels = {R.string.live_player_danmaku_speed_very_slow,
				R.string.live_player_danmaku_speed_slow,
				R.string.live_player_danmaku_speed_normal,
				R.string.live_player_danmaku_speed_fast,
				R.string.live_player_danmaku_speed_very_fast};
		Integer speedIndex = nearestIndex(AppPrefs.danmakuSpeedSteps, danmakuDuration);
		// Index into the five speed labels; without steps the middle one shows.
		String speedValue = getString(speedLabels[speedIndex != null ? speedIndex : 2]);
		CommentItem speed = new CommentItem("speed", speedTitle, speedValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(15, this), 4072);
		String filterTitle = getString(R.string.live_player_danmaku_quality_filter);
		int level = this.qualityFilterLevel;
		List filterLabels = getQualityFilterLabels();
		// The stored level is clamped to the six labels, so a level of 9 shows the last one.
		int clamped = UtilsKt.coerceIn(level, 0, filterLabels.size() - 1);
		String filterValue = (String) (clamped >= 0 && clamped < filterLabels.size() ? filterLabels.get(clamped) : (String) ListUtils.last(filterLabels));
		CommentItem filter = new CommentItem("quality_filter", filterTitle, filterValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(16, this), 4072);
		String syncTitle = getString(R.string.live_player_danmaku_sync);
		String syncValue = danmakuSync ? getString(R.string.common_on) : getString(R.string.common_off);
		CommentItem sync = new CommentItem("sync", syncTitle, syncValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(17, this), 4088);
		String emotesTitle = getString(R.string.live_player_danmaku_emotes);
		String emotesValue = AppPrefs.getBoolPref("live_danmaku_emotes", true) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		ArrayList items = ListUtils.plus(Arrays.asList(toggle, opacity, fontSize, area, speed, filter, sync,
				new CommentItem("emotes", emotesTitle, emotesValue, 0, false, null, null, 0, 0, null, new LivePlayerMenuFactory(18, this), 4088)),
				DanmakuMenuItems.build(this, sidePanel, new PlayerMenuFunction(1, this), new PlayerMenuFunction(0, this)));
		String giftTitle = getString(R.string.live_player_event_gift);
		String giftValue = AppPrefs.getBoolPref("live_show_gift", false) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		CommentItem gift = new CommentItem("event_gift", giftTitle, giftValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(19, this), 4088);
		String superChatTitle = getString(R.string.live_player_event_super_chat);
		String superChatValue = AppPrefs.getBoolPref("live_show_super_chat", true) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		CommentItem superChat = new CommentItem("event_sc", superChatTitle, superChatValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(20, this), 4088);
		String guardTitle = getString(R.string.live_player_event_guard);
		String guardValue = AppPrefs.getBoolPref("live_show_guard", true) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		return ListUtils.plus(items, Arrays.asList(gift, superChat,
				new CommentItem("event_guard", guardTitle, guardValue, 0, false, null, null, 0, 0, null, new LivePlayerMenuFactory(11, this), 4088)));
	}

	/**
	 * Gamepad handling first, then the generic motion helper; only unhandled events reach the
	 * framework.
	 */
	@Override
	public final boolean dispatchGenericMotionEvent(MotionEvent event) {
		if (GamepadInput.handleMotionEvent(this, event) || ViewUtils.handleGenericMotion(this, event)) {
			return true;
		}
		return super.dispatchGenericMotionEvent(event);
	}

	/**
	 * Routes keys by priority: gamepad handling; the danmaku input panel when on screen; the side
	 * panel when shown (every key but MENU); key-ups to the framework; MENU to its configured
	 * action; then BACK, ESCAPE, keys while the controls are hidden, the audio-only buttons, and
	 * last the control bar navigation.
	 */
	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (!GamepadInput.handleKeyEvent(this, event)) {
			SafeLazy inputLazy = danmakuInputLazy;
			// Reading the lazy value builds the input panel on the first key, even if it is never
			// opened.
			View inputRoot = ((DanmakuInputPanel) inputLazy.getValue()).root;
			if (inputRoot == null || inputRoot.getVisibility() != 0) {
				CommentPanel panel = this.sidePanel;
				// An active key handler receives every event, key-up and repeats included, before
				// the action filter below.
				// MENU goes on to its configured action (the settings panel's toggle closes it).
				if (panel != null && panel.isShowing() && event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
					CommentPanel activePanel = this.sidePanel;
					activePanel.dispatchKey(event);
					return true;
				}
				// Past this point only key-down events are handled here.
				if (event.getAction() != 0) {
					return super.dispatchKeyEvent(event);
				}
				if (event.getKeyCode() != KeyEvent.KEYCODE_MENU) {
					CommentPanel shownPanel = this.sidePanel;
					if (shownPanel != null && shownPanel.isShowing()) {
						boolean center = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
						if (center && event.isLongPress()) {
							CommentPanel longPressPanel = this.sidePanel;
							if (longPressPanel != null && longPressPanel.onCenterLongPress()) {
								return true;
							}
						}
						if (center && event.getRepeatCount() > 0) {
							return true;
						}
						return this.sidePanel.handleKey(event.getKeyCode());
					}
					int keyCode = event.getKeyCode();
					// BACK steps down: with the ended notice up, pause and leave; hide visible
					// controls; return from a member's room to the source room with the source
					// anchor name; otherwise leave on a second press within 2 s.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						View ended = endedView;
						if (ended != null && ended.getVisibility() == 0) {
							Player control = this.player;
							if (control != null) {
								control.pause();
							}
							finish();
							return true;
						}
						if (controlsVisible && !audioOnly) {
							controlsVisible = false;
							updateControlsVisibility();
							return true;
						}
						RoomSession session = this.roomSession;
						if (session != null) {
							int current = session.activeRoomId;
							int original = session.sourceRoomId;
							if (current != original) {
								if (session == null) {
									return true;
								}
								if (current == original) {
									return true;
								}
								// The source name is restored first; switchRoom then replaces it
								// when a member has the source room.
								anchorName = sourceAnchorName;
								switchRoom(original);
								return true;
							}
						}
						long now = System.currentTimeMillis();
						if (now - lastBackPressTime < 2000L) {
							Player control = this.player;
							if (control != null) {
								control.pause();
							}
							finish();
							return true;
						}
						// The first press only records the time and shows a hint.
						lastBackPressTime = now;
						Toast.makeText(this, getString(R.string.live_player_press_back_again), Toast.LENGTH_SHORT).show();
						return true;
					}
					// ESCAPE hides visible controls like BACK and otherwise passes the key on.
					if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
						if (controlsVisible && !audioOnly) {
							controlsVisible = false;
							updateControlsVisibility();
							return true;
						}
						return super.dispatchKeyEvent(event);
					}
					// With the controls hidden: DPAD_CENTER, ENTER and MEDIA_PLAY_PAUSE toggle
					// playback, MEDIA_PLAY and MEDIA_PAUSE toggle only when the state differs and
					// otherwise call play or pause directly, up and down run the configured D-pad
					// actions, and left and right are swallowed.
					if (!controlsVisible) {
						switch (event.getKeyCode()) {
							case 23:
							case 66:
							case 85:
								togglePlayPause();
								return true;
							case 126: {
								// Play from paused goes through togglePlayPause so the line
								// reloads.
								if (paused) {
									togglePlayPause();
									return true;
								}
								Player control = this.player;
								if (control != null) {
									control.play();
								}
								return true;
							}
							case 127: {
								if (!paused) {
									togglePlayPause();
									return true;
								}
								Player control = this.player;
								if (control != null) {
									control.pause();
								}
								return true;
							}
							case 19:
								performDpadAction(AppPrefs.getIntPref("dpad_up_action", 1));
								return true;
							case 20:
								performDpadAction(AppPrefs.getIntPref("dpad_down_action", 0));
								return true;
							case 21:
							case 22:
								return true;
							default:
								return super.dispatchKeyEvent(event);
						}
					}
					// In audio-only mode with the buttons focused: down moves focus to the control
					// bar, left and right move across the buttons within 0..2, and center or enter
					// activates the focused one (0 video, 1 play or pause, other exit). Other keys
					// fall through.
					if (audioOnly && audioOnlyButtonsFocused) {
						int audioKey = event.getKeyCode();
						switch (audioKey) {
							case 20:
								audioOnlyButtonsFocused = false;
								renderControlBar();
								renderAudioOnlyButtons();
								return true;
							case 21:
							case 22: {
								int step = audioKey != 21 ? 1 : -1;
								audioOnlyFocus = UtilsKt.coerceIn(audioOnlyFocus + step, 0, ((List) audioOnlyButtons).size() - 1);
								renderAudioOnlyButtons();
								return true;
							}
							case 23:
							case 66: {
								int focus = audioOnlyFocus;
								if (focus == 0) {
									toggleAudioOnly();
									return true;
								}
								if (focus == 1) {
									togglePlayPause();
									return true;
								}
								Player control = this.player;
								if (control != null) {
									control.pause();
								}
								finish();
								return true;
							}
							default:
								break;
						}
					}
					// Any key left with the controls up restarts the auto-hide timer.
					scheduleHideControls();
					switch (event.getKeyCode()) {
						case 19:
							// Up from the control bar gives focus to the audio-only buttons.
							if (audioOnly) {
								audioOnlyButtonsFocused = true;
								renderControlBar();
								renderAudioOnlyButtons();
								return true;
							}
							break;
						case 23:
						case 66:
							performControlAction();
							return true;
						case 21: {
							int previous = controlFocus - 1;
							// Left stops at the first entry.
							controlFocus = previous >= 0 ? previous : 0;
							renderControlBar();
							return true;
						}
						case 22: {
							int next = controlFocus + 1;
							RoomSession session = this.roomSession;
							// The highest index is the anchor entry: 6 with a members entry, 5
							// without, as renderControlBar builds them.
							int last = session != null && session.members.size() > 1 ? 6 : 5;
							controlFocus = next > last ? last : next;
							renderControlBar();
							return true;
						}
						default:
							break;
					}
					return super.dispatchKeyEvent(event);
				}
				// MENU runs its configured D-pad action; 9 passes the key on.
				int menuAction = AppPrefs.playerMenuKeyAction();
				if (menuAction != 9) {
					performDpadAction(menuAction);
					return true;
				}
				return super.dispatchKeyEvent(event);
			}
			// The danmaku input panel is on screen. An open color picker takes every key;
			// otherwise the text field (focus 1) and the other focus positions are handled below.
			DanmakuInputPanel input = (DanmakuInputPanel) inputLazy.getValue();
			View picker = input.colorPicker;
			if (picker != null && picker.getVisibility() == 0) {
				if (event.getAction() == 0) {
					switch (event.getKeyCode()) {
						case 4:
							input.closePicker();
							return true;
						case 19: {
							// Up from row 0 closes the picker and returns focus to the text field;
							// on other rows the column is clamped to the new row's column count.
							int row = input.pickerRow;
							if (row > 0) {
								input.pickerRow = row - 1;
								int column = input.pickerColumn;
								int lastColumn = input.pickerColumnCount() - 1;
								input.pickerColumn = column > lastColumn ? lastColumn : column;
								input.renderPicker();
								return true;
							}
							input.closePicker();
							input.focusIndex = 1;
							input.renderFocus();
							View edit = input.inputView;
							if (edit != null) {
								edit.requestFocus();
							}
							return true;
						}
						case 20: {
							int row = input.pickerRow;
							// The picker has rows 0 to 2.
							if (row < 2) {
								input.pickerRow = row + 1;
								int column = input.pickerColumn;
								int lastColumn = input.pickerColumnCount() - 1;
								input.pickerColumn = column > lastColumn ? lastColumn : column;
								input.renderPicker();
							}
							return true;
						}
						case 21: {
							int column = input.pickerColumn;
							if (column > 0) {
								input.pickerColumn = column - 1;
							}
							input.renderPicker();
							return true;
						}
						case 22:
							if (input.pickerColumn < input.pickerColumnCount() - 1) {
								input.pickerColumn++;
							}
							input.renderPicker();
							return true;
						case 23:
						case 66: {
							int row = input.pickerRow;
							// Row 0 sets the color, shown opaque on the color button; row 1 the
							// mode; row 2 the font size, each taken from the focused column.
							if (row == 0) {
								int color = input.color = DanmakuInputPanel.COLORS[input.pickerColumn];
								TextView colorButton = input.colorButton;
								if (colorButton != null) {
									colorButton.setTextColor(color | 0xff000000);
								}
							} else if (row == 1) {
								input.mode = DanmakuInputPanel.MODES[input.pickerColumn];
							} else if (row == 2) {
								input.fontSize = DanmakuInputPanel.SIZES[input.pickerColumn];
							}
							input.renderPicker();
							return true;
						}
						// Any other key is swallowed while the picker is open; its key-ups end at
						// the final return.
						default:
							return true;
					}
				}
			} else if (input.focusIndex == 1) {
				// On the text field, up dismisses the panel, left and right move focus to the
				// color and send buttons, down is swallowed, and center focuses the field and
				// posts a TaskRunner to it. Other keys go to the framework, so typing reaches the
				// EditText.
				switch (event.getKeyCode()) {
					case 4:
						if (event.getAction() == 0) {
							input.dismiss();
							return true;
						}
						break;
					case 19:
						if (event.getAction() == 0) {
							input.dismiss();
						}
						return true;
					case 20:
						return true;
					case 21:
						if (event.getAction() == 0) {
							input.focusIndex = 0;
							input.renderFocus();
						}
						return true;
					case 22:
						if (event.getAction() == 0) {
							input.focusIndex = 2;
							input.renderFocus();
						}
						return true;
					case 23:
					case 66:
						if (event.getAction() == 0) {
							View edit = input.inputView;
							if (edit != null) {
								edit.requestFocus();
								edit.post(new TaskRunner(input, edit, 10));
								return true;
							}
						}
						break;
					default:
						return super.dispatchKeyEvent(event);
				}
			} else if (event.getAction() == 0) {
				// Other focus positions, key-down only: BACK and up dismiss, left and right move
				// within 0 to 2 (3 with the extra button), and center or enter without repeat
				// opens the picker, sends, or flips the pause-on-input preference.
				switch (event.getKeyCode()) {
					case 4:
					case 19:
						input.dismiss();
						return true;
					case 21: {
						int focus = input.focusIndex;
						if (focus > 0) {
							input.focusIndex = focus - 1;
							input.renderFocus();
							if (input.focusIndex == 1) {
								View edit = input.inputView;
								if (edit != null) {
									edit.requestFocus();
								}
							}
						}
						return true;
					}
					case 22: {
						int lastFocus = input.extraButton != null ? 3 : 2;
						int focus = input.focusIndex;
						if (focus < lastFocus) {
							input.focusIndex = focus + 1;
							input.renderFocus();
							if (input.focusIndex == 1) {
								View edit = input.inputView;
								if (edit != null) {
									edit.requestFocus();
								}
							}
						}
						return true;
					}
					case 23:
					case 66:
						if (event.getRepeatCount() == 0) {
							int focus = input.focusIndex;
							if (focus == 0) {
								input.openColorPicker();
								return true;
							}
							if (focus == 2) {
								input.send();
								return true;
							}
							if (focus == 3) {
								AppPrefs.putBoolPref("danmaku_pause_on_input", !AppPrefs.getBoolPref("danmaku_pause_on_input", true));
								input.renderFocus();
								return true;
							}
						}
						break;
					default:
						return true;
				}
			}
		}
		// Every event that reaches here is consumed.
		return true;
	}

	/**
	 * The touch filter may drop an event (null) or hand back a different one; a different event is
	 * recycled after dispatch.
	 */
	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		MotionEvent filtered = touchFilter.filterTouch(event);
		if (filtered == null) {
			return true;
		}
		boolean handled = super.dispatchTouchEvent(filtered);
		if (filtered != event) {
			filtered.recycle();
		}
		return handled;
	}

	/**
	 * Builds one side panel item per member, with id "member_" plus its position, the current room
	 * marked and selected, and face, name, uid and room id in the extra JSON. A fixed placeholder
	 * name or an empty name is replaced: by the source anchor name (anchorName when unset) for the
	 * source anchor, by anchorName for another host member. JSON errors are rethrown unchecked.
	 */
	public final List buildMemberMenu() {
		try {
			RoomSession session = this.roomSession;
			if (session != null) {
				int originalRoomId = session.sourceRoomId;
				List members = session.members;
				if (!members.isEmpty()) {
					ArrayList list = new ArrayList<>(members.size());
					int index = 0;
					for (Object item : members) {
						LiveMember member = (LiveMember) item;
						int memberRoomId = member.roomId;
						boolean isHost = member.isAnchor;
						boolean isCurrent = memberRoomId == this.roomId;
						// A member counts as the source anchor when its room is the source room,
						// or when the source room is active and the member is the anchor.
						boolean isSourceAnchor = memberRoomId == originalRoomId || (session.activeRoomId == originalRoomId && isHost);
						String name = member.uname;
						if (name.equals("\u672c\u623f\u4e3b\u64ad") || name.length() == 0) {
							if (isSourceAnchor) {
								String source = this.sourceAnchorName;
								if (source == null) {
									source = anchorName;
									if (source != null) {
										name = source;
									}
								} else {
									name = source;
								}
							} else if (isHost) {
								String anchor = anchorName;
								if (anchor != null) {
									name = anchor;
								}
							}
						}
						// The source marker is appended after any name replacement.
						if (isSourceAnchor) {
							name = name + " (" + getString(R.string.live_player_member_source_anchor) + ")";
						}
						String status = isCurrent ? getString(R.string.live_player_member_current) : "";
						JSONObject extra = new JSONObject();
						extra.put("face", member.face);
						extra.put("uname", member.uname);
						extra.put("uid", member.uid);
						extra.put("room_id", member.roomId);
						list.add(new CommentItem("member_" + index, name, status, 0, isCurrent, extra, null, 0, 0, null,
								new MemberSelectAction(isCurrent, this, member, 1), 3992));
						index++;
					}
					return list;
				}
			}
			return Collections.emptyList();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Builds the six settings items: quality, codec, line, danmaku page, high bitrate and stats.
	 * The line value reads currentLineIndex directly, so it must be a valid index whenever lines
	 * is not empty.
	 */
	public final List buildSettingsMenu() {
		String qualityTitle = getString(R.string.live_player_quality_title);
		String label = this.qualityLabel;
		CommentItem quality = new CommentItem("quality", qualityTitle, label, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(4, this), 4072);
		String codecTitle = getString(R.string.live_player_codec_title);
		String preferred = AppPrefs.getStringPref("live_preferred_codec", "");
		String preferredCodec = (preferred == null ? "" : preferred).toLowerCase(Locale.ROOT);
		String codecValue;
		// Stored codecs other than avc and hevc, including none, show as automatic.
		if (preferredCodec.equals("avc")) {
			codecValue = "H.264";
		} else if (preferredCodec.equals("hevc")) {
			codecValue = "H.265";
		} else {
			codecValue = getString(R.string.live_player_codec_auto);
		}
		CommentItem codec = new CommentItem("codec", codecTitle, codecValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(5, this), 4072);
		String lineTitle = getString(R.string.live_player_line_title);
		ArrayList<LiveLine> list = lines;
		String lineValue = !list.isEmpty() ? list.get(currentLineIndex).name : "";
		CommentItem line = new CommentItem("line", lineTitle, lineValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(6, this), 4072);
		String danmakuTitle = getString(R.string.live_player_danmaku_settings);
		CommentItem danmaku = new CommentItem("danmaku", danmakuTitle, null, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(7, this), 4076);
		String highBitrateTitle = getString(R.string.live_player_high_bitrate);
		String highBitrateValue = AppPrefs.getBoolPref("live_high_bitrate", false) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		CommentItem highBitrate = new CommentItem("highbitrate", highBitrateTitle, highBitrateValue, 0, false, null, null, 0, 0, null,
				new LivePlayerMenuFactory(8, this), 4088);
		String statsTitle = getString(R.string.live_player_show_stats);
		String statsValue = AppPrefs.getBoolPref("live_show_stats", false) ? getString(R.string.common_on)
				: getString(R.string.common_off);
		return Arrays.asList(quality, codec, line, danmaku, highBitrate,
				new CommentItem("stats", statsTitle, statsValue, 0, false, null, null, 0, 0, null, new LivePlayerMenuFactory(9, this), 4088));
	}

	/**
	 * The first call marks the activity finished and bumps the generation so a running load stops
	 * at its next check; later calls only reach super.finish.
	 */
	@Override
	public final void finish() {
		if (!finished) {
			finished = true;
			loadGeneration.incrementAndGet();
		}
		super.finish();
	}

	/**
	 * Joins anchor name, online count, watched count and stream duration with " · ", skipping
	 * missing parts. The duration is server time minus liveStartTime, clamped to 0: 3725 s gives
	 * "1:02:05" and 125 s gives "2:05".
	 */
	public final String buildInfoLine() {
		ArrayList<String> parts = new ArrayList<>();
		String name = anchorName;
		if (name != null && name.length() > 0) {
			parts.add(name);
		}
		Integer online = onlineCount;
		if (online != null) {
			parts.add(getString(R.string.live_player_online_watchers, formatCount(online)));
		}
		int watched = watchedCount;
		if (watched > 0) {
			parts.add(getString(R.string.live_player_watched, formatCount(watched)));
		}
		String duration;
		if (liveStartTime <= 0L) {
			duration = "";
		} else {
			long seconds = (ServerClock.currentServerTimeMillis() - liveStartTime) / 1000L;
			if (seconds < 0L) {
				seconds = 0L;
			}
			long hours = seconds / 3600;
			long minutes = seconds % 3600 / 60;
			long secs = seconds % 60;
			if (hours > 0L) {
				duration = String.format("%d:%02d:%02d", hours, minutes, secs);
			} else {
				duration = String.format("%d:%02d", minutes, secs);
			}
		}
		if (duration.length() > 0) {
			parts.add(getString(R.string.live_player_streaming_for, duration));
		}
		return TextUtils.join(" \u00b7 ", parts);
	}

	/** Wall-clock time of the current playback position, or C.TIME_UNSET. */
	public final long getPlaybackWallClockMs() {
		// The window object is reused across calls, so this is meant for one thread; any exception
		// while reading the timeline gives the unset value.
		Timeline.Window window = timelineWindow;
		ExoPlayer engine = this.player;
		if (engine != null) {
			Timeline timeline = engine.getCurrentTimeline();
			if (!timeline.isEmpty()) {
				try {
					timeline.getWindow(engine.getCurrentMediaItemIndex(), window);
					long start = window.windowStartTimeMs;
					// -9223372036854775807L is C.TIME_UNSET, returned when the window has no start
					// time.
					if (start != -9223372036854775807L) {
						return start + engine.getCurrentPosition();
					}
				} catch (Exception e) {}
			}
		}
		return -9223372036854775807L;
	}

	/**
	 * Six labels in filter-level order, so a level is the index of its label.
	 */
	public final List getQualityFilterLabels() {
		return Arrays.asList(getString(R.string.danmaku_filter_off),
				getString(R.string.danmaku_filter_tiny),
				getString(R.string.danmaku_filter_light),
				getString(R.string.danmaku_filter_standard),
				getString(R.string.danmaku_filter_strict),
				getString(R.string.danmaku_filter_selected));
	}

	/**
	 * Counts of 10000 or more show in units of ten thousand with one decimal: 123456 gives "12.3"
	 * in the common_count_wan text, while 9999 stays "9999".
	 */
	public final String formatCount(int count) {
		if (count >= 10000) {
			return getString(R.string.common_count_wan, String.format("%.1f", count / 10000.0));
		}
		return String.valueOf(count);
	}

	/**
	 * Every dp size in this class is multiplied by this value; openDanmakuInput reads the display
	 * metrics itself instead.
	 */
	public final float density() {
		return ((Number) densityLazy.getValue()).floatValue();
	}

	public final LogOverlay logOverlay() {
		return (LogOverlay) logOverlayLazy.getValue();
	}

	/**
	 * Sets up the window and display scaling, reads the intent extras and saved preferences, loads
	 * the block plugin, builds each view in code, wires the side panel and the gesture and touch
	 * handling, and starts the first load.
	 */
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		ViewUtils.setupWindow(this);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// The real metrics are stored only once, while screenWidthPx is still 0, because the lines
		// below overwrite this DisplayMetrics; later screens then scale from the stored width.
		if (AppContextHolder.screenWidthPx == 0) {
			AppContextHolder.screenDensity = displayMetrics.density;
			AppContextHolder.densityDpi = displayMetrics.densityDpi;
			AppContextHolder.screenWidthPx = displayMetrics.widthPixels;
		}
		// Lay the screen out as if it were 960 dp wide.
		float scaledDensity = AppContextHolder.screenWidthPx / 960.0F;
		// Example: 1920 px wide gives density 2.0 and densityDpi 320; 1280 px gives about 1.33 and
		// 213.
		displayMetrics.density = scaledDensity;
		displayMetrics.scaledDensity = scaledDensity;
		displayMetrics.densityDpi = (int) (scaledDensity * 160);
		AccountStore.init(this);
		accentColor = AppPrefs.themeColor();
		// Room id 0 when the extra is missing.
		roomId = initialRoomId = getIntent().getIntExtra("room_id", 0);
		String titleExtra = getIntent().getStringExtra("title");
		roomTitle = titleExtra == null ? "" : titleExtra;
		cover = getIntent().getStringExtra("cover");
		anchorName = getIntent().getStringExtra("uname");
		// currentQn and the danmaku style start from saved preferences.
		this.currentQn = AppPrefs.getIntPref(AppPrefs.liveLastQnKey, 10000);
		this.qualityLabel = getString(R.string.live_player_quality_original);
		this.danmakuEnabled = AppPrefs.isDanmakuEnabled();
		danmakuOpacity = AppPrefs.danmakuOpacity();
		danmakuFontSize = AppPrefs.danmakuFontSize();
		this.danmakuArea = AppPrefs.danmakuArea();
		danmakuDuration = AppPrefs.danmakuSpeed();
		AppPrefs.getBoolPref("hide_top_danmaku", false);
		AppPrefs.getBoolPref("hide_bottom_danmaku", false);
		qualityFilterLevel = AppPrefs.danmakuQualityFilterLevel();
		danmakuSync = AppPrefs.getBoolPref(AppPrefs.danmakuSyncEnabledKey, false);
		qualityFilter = new DanmakuQualityFilter(qualityFilterLevel);
		sessionStartTime = System.currentTimeMillis();
		// Controls start hidden unless that preference is turned off.
		controlsVisible = !AppPrefs.getBoolPref("hide_controls_on_start", true);
		SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// The block plugin is used only when registered and enabled; its cloud sync is queued on
		// the executor ahead of the first load, so that load waits for it.
		DanmakuBlockPlugin plugin = (DanmakuBlockPlugin) ItemRegistry.instance.findById("danmaku_block");
		if (plugin != null) {
			if (PluginPrefs.isPluginEnabled(sharedPreferences, "danmaku_block")) {
				plugin.loadConfig(sharedPreferences);
				blockPlugin = plugin;
				if (plugin.config.cloudSyncEnabled) {
					executor.execute(new BlockSyncTask(plugin, 0));
				}
			}
		}
		// Views stack in add order: video, danmaku, controls overlay, badge, stats, ended notice,
		// gesture hint and spinner. The audio-only overlay is later inserted just under the
		// controls overlay.
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(-16777216);
		PlayerView video = new PlayerView(this, null);
		video.setUseController(false);
		video.setBackgroundColor(-16777216);
		playerView = video;
		root.addView(video, new FrameLayout.LayoutParams(-1, -1));
		root.addView(danmakuView = new DanmakuView(this), new FrameLayout.LayoutParams(-1, -1));
		applyDanmakuSettings();
		FrameLayout overlay = new FrameLayout(this);
		// Four-stop vertical gradient with one color at both ends and transparent stops in the
		// middle, behind the header and the bar.
		overlay.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				new int[]{-1291845632, 0, 0, -1291845632}));
		this.controlsOverlay = overlay;
		root.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
		ViewGroup controls = this.controlsOverlay;
		if (controls != null) {
			LinearLayout header = new LinearLayout(this);
			header.setOrientation(1);
			float edge = 32;
			int padH = (int) (density() * edge);
			header.setPadding(padH, (int) (24 * density()), padH, 0);
			TextView titleText = new TextView(this);
			titleText.setText(roomTitle);
			titleText.setTextColor(-1);
			titleText.setTextSize(2, (float) (28.0 * AppPrefs.appFontScale()));
			titleText.setTypeface(Typeface.DEFAULT_BOLD);
			titleText.setMaxLines(1);
			titleText.setEllipsize(TextUtils.TruncateAt.END);
			titleView = titleText;
			header.addView(titleText);
			TextView info = new TextView(this);
			info.setText(buildInfoLine());
			info.setTextColor(-1375731713);
			info.setTextSize(2, (float) (16.0 * AppPrefs.appFontScale()));
			info.setPadding(0, (int) (density() * 4), 0, 0);
			infoView = info;
			header.addView(info);
			// Gravity 48 is TOP and 80 below is BOTTOM, so the header sits at the top and the bar
			// at the bottom.
			controls.addView(header, new FrameLayout.LayoutParams(-1, -2, 48));
			LinearLayout bar = new LinearLayout(this);
			bar.setOrientation(0);
			bar.setGravity(Gravity.CENTER_VERTICAL);
			int barPad = (int) (density() * edge);
			bar.setPadding(barPad, 0, barPad, (int) (density() * edge));
			controlBar = bar;
			// controlBar must be set first, since renderControlBar does nothing without it.
			renderControlBar();
			controls.addView(controlBar, new FrameLayout.LayoutParams(-1, -2, 80));
		}
		TextView badge = new TextView(this);
		badge.setTextColor(-1);
		badge.setTextSize(2, (float) (AppPrefs.appFontScale() * 16.0));
		Typeface bold = Typeface.DEFAULT_BOLD;
		badge.setTypeface(bold);
		GradientDrawable badgeBackground = new GradientDrawable();
		badgeBackground.setCornerRadius(density() * 6.0F);
		badgeBackground.setColor(-1287634880);
		badge.setBackground(badgeBackground);
		float badgePad = 10;
		int badgePadH = (int) (density() * badgePad);
		int badgePadV = (int) (3 * density());
		badge.setPadding(badgePadH, badgePadV, badgePadH, badgePadV);
		badge.setVisibility(View.GONE);
		badgeView = badge;
		// 49 is TOP | CENTER_HORIZONTAL; the stats box below uses 8388659, TOP | START.
		root.addView(badge, new FrameLayout.LayoutParams(-2, -2, 49));
		TextView stats = new TextView(this);
		stats.setTextColor(-1);
		stats.setTextSize(2, (float) (14.0 * AppPrefs.appFontScale()));
		stats.setTypeface(Typeface.MONOSPACE);
		GradientDrawable statsBackground = new GradientDrawable();
		statsBackground.setCornerRadius(4.0F * density());
		statsBackground.setColor(-1728053248);
		stats.setBackground(statsBackground);
		float statsPad = 8;
		int statsPadH = (int) (density() * statsPad);
		int statsPadV = (int) (4 * density());
		stats.setPadding(statsPadH, statsPadV, statsPadH, statsPadV);
		stats.setVisibility(View.GONE);
		statsView = stats;
		FrameLayout.LayoutParams statsParams = new FrameLayout.LayoutParams(-2, -2, 8388659);
		statsParams.topMargin = (int) (density() * statsPad);
		float sideMargin = 12;
		statsParams.leftMargin = (int) (density() * sideMargin);
		root.addView(stats, statsParams);
		TextView ended = new TextView(this);
		ended.setText(getString(R.string.live_player_stream_ended));
		ended.setTextColor(-1);
		ended.setTextSize(2, (float) (20.0 * AppPrefs.appFontScale()));
		ended.setTypeface(bold);
		GradientDrawable endedBackground = new GradientDrawable();
		endedBackground.setCornerRadius(density() * 8.0F);
		endedBackground.setColor(-1291845632);
		ended.setBackground(endedBackground);
		int endedPadH = (int) (density() * 20);
		int endedPadV = (int) (density() * sideMargin);
		ended.setPadding(endedPadH, endedPadV, endedPadH, endedPadV);
		ended.setVisibility(View.GONE);
		endedView = ended;
		root.addView(ended, new FrameLayout.LayoutParams(-2, -2, 17));
		// The side panel's open, close, click and focus callbacks and its comment controller are
		// wired here.
		CommentPanel panel = new CommentPanel(this, root);
		panel.onOpened = new LivePlayerMenuFactory(27, this);
		panel.onClosed = new LivePlayerMenuFactory(28, this);
		panel.onItemClick = new PanelSelectCallback(panel, this, 13);
		panel.onItemFocus = new DeferredCallback(12, this);
		panel.commentController = new LivePlayerListener(this, 0);
		sidePanel = panel;
		TextView hint = new TextView(this);
		hint.setTextColor(-1);
		hint.setTextSize(2, 16.0F);
		hint.setGravity(Gravity.CENTER);
		int hintPadH = (int) (density() * 16);
		int hintPadV = (int) (density() * badgePad);
		GradientDrawable hintBackground = ViewUtils.setPaddingWithBackground(hint, hintPadH, hintPadV, hintPadH, hintPadV);
		hintBackground.setCornerRadius(density() * 8.0F);
		hintBackground.setColor(-872415232);
		hint.setBackground(hintBackground);
		hint.setVisibility(View.GONE);
		gestureHint = hint;
		root.addView(hint, new FrameLayout.LayoutParams(-2, -2, 17));
		ProgressBar bar = new ProgressBar(this);
		bar.setIndeterminate(true);
		// The spinner drawable is tinted with the accent color.
		bar.setIndeterminateDrawable(getDrawable(R.drawable.loading_spinner));
		Drawable indeterminateDrawable = bar.getIndeterminateDrawable();
		if (indeterminateDrawable != null) {
			indeterminateDrawable.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
		}
		loadingSpinner = bar;
		float spinnerSize = 48;
		root.addView(bar, new FrameLayout.LayoutParams((int) (density() * spinnerSize), (int) (density() * spinnerSize), 17));
		setContentView(root);
		// Focus handling is set up on the controls overlay after setContentView.
		FrameLayout insetTarget = this.controlsOverlay;
		if (insetTarget != null) {
			ViewUtils.setupFocusRoot(insetTarget, null);
		}
		updateControlsVisibility();
		Object systemService = getSystemService("audio");
		audioManager = systemService instanceof AudioManager ? (AudioManager) systemService : null;
		// The swipe tracker uses the system touch slop as its threshold.
		swipeTracker = new SwipeGestureTracker(ViewConfiguration.get(this).getScaledTouchSlop(), null, new LivePlayerListener(this, 1), 5);
		gestureDetector = new GestureDetector(this, new GestureListener(1, this));
		try {
			// With keep-system-bars on, 1024 (FLAG_FULLSCREEN) is cleared; failures here are
			// ignored.
			getWindow().getDecorView().setSystemUiVisibility(MediaUtils.systemUiFlags(this));
			if (AppPrefs.isKeepSystemBars()) {
				getWindow().clearFlags(1024);
			}
		} catch (Exception e) {}
		View decorView = getWindow().getDecorView();
		this.touchFilter.attach(decorView, null);
		// The socket gets its activity link before the first load; onDestroy clears it.
		liveSocket.activity = this;
		loadStream(this, null, null, 3);
	}

	/**
	 * Teardown order: mark finished and bump the generation so queued work drops out; detach touch
	 * handling; remove every runnable and message on mainHandler, tickers and posted load results
	 * included; stop the QR server and the filter logger; disconnect the socket and stop both
	 * executors; remove the log panel; release the player last. The time taken is logged.
	 */
	@Override
	public final void onDestroy() {
		long start = SystemClock.elapsedRealtime();
		if (!finished) {
			finished = true;
			loadGeneration.incrementAndGet();
		}
		SystemUiTouchFilter filter = this.touchFilter;
		View decorView = getWindow().getDecorView();
		filter.detach(decorView);
		SwipeGestureTracker tracker = this.swipeTracker;
		if (tracker != null) {
			tracker.reset();
		}
		super.onDestroy();
		mainHandler.removeCallbacksAndMessages(null);
		pendingDanmaku.clear();
		// Reading the lazy value may build the input panel here just to stop its server.
		DanmakuInputPanel input = (DanmakuInputPanel) danmakuInputLazy.getValue();
		input.running = false;
		try {
			ServerSocket server = input.qrServer;
			if (server != null) {
				server.close();
			}
		} catch (Exception e) {}
		input.qrServer = null;
		try {
			FilterStatsLogger logger = this.filterLogger;
			if (logger != null) {
				logger.close();
			}
		} catch (Exception e) {} finally {
			this.filterLogger = null;
		}
		LiveSocket socket = liveSocket;
		socket.disconnect();
		socket.activity = null;
		socket.handler.removeCallbacksAndMessages(null);
		socket.executor.shutdownNow();
		// shutdownNow interrupts a running load and drops queued tasks.
		executor.shutdownNow();
		anrProbe.mark("LivePlayerActivity.onDestroy");
		LogOverlay overlay = logOverlay();
		// A log panel still shown is taken off the screen; the LAN log server stops.
		View logPanel = overlay.panel;
		if (logPanel != null && logPanel.getParent() instanceof ViewGroup) {
			((ViewGroup) logPanel.getParent()).removeView(logPanel);
		}
		overlay.uiHandler.post(new LogOverlayTask(overlay, 0));
		releasePlayer();
		// With the player released this clears the keep-screen flag.
		updateKeepScreenOn();
		Log.w("LivePlayer",
				"ANRProbe onDestroy took " + (SystemClock.elapsedRealtime() - start) + "ms thread="
				+ Thread.currentThread().getName());
	}

	/**
	 * In audio-only mode with a player and a URL, playback is handed to background audio before
	 * the player stops. It gets the URL, request headers, playing state, titles, cover and a copy
	 * of this intent to return to.
	 */
	@Override
	public final void onPause() {
		if (audioOnly && !isFinishing() && this.player != null && streamUrl.length() > 0) {
			String userAgent = HttpHeaders.USER_AGENT;
			Map headers = new LinkedHashMap();
			headers.put("User-Agent", userAgent);
			headers.put("Referer", "https://live.bilibili.com/");
			headers.putAll(HttpHeaders.build(false, false));
			String url = streamUrl;
			ExoPlayer engine;
			// Counts as playing only when the user has not paused and the player wants to play.
			boolean playing = !paused && (engine = this.player) != null && engine.getPlayWhenReady();
			String name = anchorName;
			String anchor = name == null ? "" : name;
			String coverUrl = cover;
			String coverValue = coverUrl == null ? "" : coverUrl;
			Intent resumeIntent = new Intent(getIntent());
			PlayerSupport.startBackgroundAudio(this,
					new PlayerSession(url, false, headers, Collections.emptyList(), 0L, playing, 1.0F, roomTitle, anchor, coverValue, true,
					LivePlayerActivity.class, resumeIntent, roomId, currentQn, null, 0L, 0L, 0L, 0, 0,
					0L, 0, null, false, null, 0, 134184960), null);
		}
		resumed = false;
		super.onPause();
		this.anrProbe.mark("LivePlayerActivity.onPause");
		ExoPlayer engine = this.player;
		// A playing, non-finishing player is stopped, not just paused, and stoppedInBackground
		// makes onResume reload the line; a paused or finishing one is only paused.
		if (!paused && !isFinishing() && engine != null) {
			engine.pause();
			engine.stop();
			stoppedInBackground = true;
			mainHandler.removeCallbacks(stallWatchdog);
			resetBandwidthStats();
		} else if (engine != null) {
			engine.pause();
		}
		updateKeepScreenOn();
		DanmakuView danmaku = this.danmakuView;
		if (danmaku != null) {
			danmaku.pause();
		}
		// Tickers and queued danmaku are dropped; onResume restarts the tickers.
		mainHandler.removeCallbacks(infoTicker);
		mainHandler.removeCallbacks(syncTicker);
		pendingDanmaku.clear();
		SwipeGestureTracker tracker = this.swipeTracker;
		if (tracker != null) {
			tracker.reset();
		}
	}

	/**
	 * Returning from this screen's own background-audio hand-off stops the service and reloads at
	 * currentQn; other running background audio is stopped and ignored. A line stopped in onPause
	 * is reloaded, and otherwise playback resumes unless paused. With a session, LivePlayerTask
	 * with selector 2 is queued as after opening the members page, and the tickers restart.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		resumed = true;
		Intent intent = getIntent();
		PlaybackSnapshot snapshot;
		if (PlayerSupport.isBackgroundAudioFrom(LivePlayerActivity.class, intent)) {
			snapshot = PlayerSupport.stopBackgroundAudio(this, null);
		} else {
			if (PlayerSupport.isBackgroundAudioRunning()) {
				PlayerSupport.stopBackgroundAudio(this, null);
			}
			snapshot = null;
		}
		if (snapshot != null) {
			stoppedInBackground = false;
			loadStream(this, currentQn, null, 2);
			// Set after loadStream, which clears paused, so the snapshot's playing state survives.
			paused = !snapshot.playing;
			renderControlBar();
			updateAudioOnlyOverlay();
		} else if (stoppedInBackground && !paused) {
			stoppedInBackground = false;
			resetBandwidthStats();
			DanmakuView danmaku = this.danmakuView;
			if (danmaku != null) {
				danmaku.resume();
			}
			reloadCurrentLine();
		} else if (!paused) {
			Player control = this.player;
			if (control != null) {
				control.play();
			}
			DanmakuView danmaku = this.danmakuView;
			if (danmaku != null) {
				danmaku.resume();
			}
		}
		RoomSession session = this.roomSession;
		if (session != null && session != null) {
			executor.execute(new LivePlayerTask(2, this));
		}
		scheduleInfoTicker();
		Handler handler = mainHandler;
		LivePlayerTicker ticker = syncTicker;
		handler.removeCallbacks(ticker);
		// The sync ticker runs only with danmaku sync on.
		if (danmakuSync) {
			handler.post(ticker);
		}
	}

	/**
	 * While hidden but not finishing, audio-only mode with background audio running releases the
	 * player; otherwise the player is stopped but kept for onResume. A finishing activity releases
	 * it.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		if (!isFinishing()) {
			if (audioOnly) {
				if (PlayerSupport.isBackgroundAudioRunning()) {
					releasePlayer();
					return;
				}
			}
			ExoPlayer engine = this.player;
			if (engine != null) {
				Log.w("LivePlayer", "lifecycle onStop: stop player to release codecs state=" + engine.getPlaybackState());
				engine.stop();
			}
			return;
		}
		releasePlayer();
	}

	/**
	 * Feeds the swipe tracker and the gesture detector, and on ACTION_UP (1) or ACTION_CANCEL (3)
	 * ends a running gesture mode and hides its hint. Each touch is consumed.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		SwipeGestureTracker tracker = this.swipeTracker;
		if (tracker != null) {
			tracker.onTouchEvent(event);
		}
		GestureDetector detector = this.gestureDetector;
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		if ((event.getAction() == 1 || event.getAction() == 3) && gestureMode != 0) {
			View hint = this.gestureHint;
			if (hint != null) {
				hint.setVisibility(View.GONE);
			}
			gestureMode = 0;
		}
		return true;
	}

	/**
	 * Acts on the focused control bar entry, with indices as renderControlBar builds them. Index 5
	 * is the members entry when the session has more than one member and the anchor entry
	 * otherwise; 6 is the anchor entry.
	 */
	public final void performControlAction() {
		switch (controlFocus) {
			case 0:
				togglePlayPause();
				return;
			case 1:
				Toast.makeText(this, getString(R.string.live_player_refreshing), Toast.LENGTH_SHORT).show();
				loadStream(this, null, null, 3);
				return;
			case 2:
				toggleSettingsPanel();
				return;
			case 3:
				openDanmakuInput();
				return;
			case 4:
				toggleAudioOnly();
				return;
			case 5: {
				RoomSession session = this.roomSession;
				if (session != null && session.members.size() > 1) {
					CommentPanel panel = this.sidePanel;
					PageTab current = panel != null && panel.isShowing() ? panel.mode : null;
					PageTab membersType = PageTab.MEMBERS;
					// A second press on the members entry closes its page.
					if (current == membersType) {
						if (panel != null) {
							panel.hide();
							return;
						}
						break;
					}
					applyPanelTheme();
					LivePlayerTask task = hideControlsTask;
					if (task != null) {
						mainHandler.removeCallbacks(task);
					}
					List items = buildMemberMenu();
					// The page opens on the first item marked selected, the current room, or on 0.
					int selectedIndex = 0;
					int position = 0;
					for (Object item : items) {
						if (((CommentItem) item).selected) {
							selectedIndex = position;
							break;
						}
						position++;
					}
					CommentPanel membersPanel = this.sidePanel;
					if (membersPanel != null) {
						membersPanel.showPage(membersType, getString(R.string.live_player_members_title), items, selectedIndex);
					}
					if (this.roomSession == null) {
						break;
					}
					// LivePlayerTask with selector 2 is queued on the executor after the page is
					// shown.
					executor.execute(new LivePlayerTask(2, this));
					return;
				}
				if (anchorUid <= 0L) {
					Toast.makeText(this, getString(R.string.live_player_no_anchor_info), Toast.LENGTH_SHORT).show();
					return;
				}
				showAnchorPanel();
				return;
			}
			case 6:
				if (anchorUid <= 0L) {
					Toast.makeText(this, getString(R.string.live_player_no_anchor_info), Toast.LENGTH_SHORT).show();
					return;
				}
				showAnchorPanel();
				return;
			default:
				break;
		}
	}

	/**
	 * Handles one incoming danmaku while danmaku are on: counts it, applies the quality filter and
	 * then the block plugin, and shows it, queues it for sync, or drops it. Emotes are passed on
	 * only when present and allowed by the preference.
	 */
	public final void onDanmaku(String text, int color, long senderUid, long timestamp, Map emotes) {
		Map shownEmotes = emotes;
		if (danmakuEnabled) {
			boolean isSelf = true;
			if (!emotes.isEmpty()) {
				if (!AppPrefs.getBoolPref("live_danmaku_emotes", true)) {
					shownEmotes = null;
				}
			} else {
				shownEmotes = null;
			}
			receivedCount++;
			String senderHash = "";
			// The sender key is the CRC32 of the uid's decimal text, in hex; it stays empty for a
			// uid of 0 or less.
			if (senderUid > 0L) {
				CRC32 crc = new CRC32();
				crc.update(String.valueOf(senderUid).getBytes(StandardCharsets.UTF_8));
				senderHash = Long.toString(crc.getValue(), 16);
			}
			// The level is reread for every message; a change closes the current log so the next
			// one opens at the new level.
			int level = AppPrefs.danmakuQualityFilterLevel();
			if (level != this.qualityFilterLevel) {
				try {
					FilterStatsLogger logger = this.filterLogger;
					if (logger != null) {
						logger.close();
					}
				} catch (Exception e) {} finally {
					this.filterLogger = null;
				}
				this.qualityFilterLevel = level;
				qualityFilter.level = level;
			}
			// The filter also runs at level 0 when dumping is on, so verdicts are logged; only
			// actualBlocked drops the message.
			if (this.qualityFilterLevel > 0 || AppPrefs.getBoolPref(AppPrefs.danmakuQualityDumpKey, false)) {
				long elapsed = System.currentTimeMillis() - sessionStartTime;
				double elapsedSeconds = (elapsed < 0L ? 0L : elapsed) / 1000.0;
				Verdict verdict = qualityFilter.check(elapsedSeconds, text, senderHash);
				if (AppPrefs.getBoolPref(AppPrefs.danmakuQualityDumpKey, false)) {
					FilterStatsLogger logger = this.filterLogger;
					if (logger == null) {
						logger = DanmakuTools.openFilterLogger(this, "live", "room" + roomId, this.qualityFilterLevel);
						this.filterLogger = logger;
					}
					if (logger != null) {
						logger.recordItem(elapsedSeconds, verdict, text);
					}
				}
				if (verdict.actualBlocked) {
					blockedCount++;
					updateBlockOverlay();
					return;
				}
			}
			DanmakuBlockPlugin plugin = this.blockPlugin;
			if (plugin != null && plugin.shouldBlock(text, senderHash)) {
				blockedCount++;
				updateBlockOverlay();
				return;
			}
			View overlay = this.blockOverlay;
			// With the overlay shown it also refreshes on every tenth message received, besides
			// every block.
			if (overlay != null && overlay.getVisibility() == 0 && receivedCount % 10 == 0) {
				updateBlockOverlay();
			}
			// A message is the user's own only when its uid is positive and equals the active
			// account.
			if (senderUid <= 0L || senderUid != AccountStore.getActiveAccountId()) {
				isSelf = false;
			}
			// With sync on, other users' danmaku wait in pendingDanmaku while the playback wall
			// clock is known, and show at once when it is not. Own messages skip the queue and
			// show with the self flag set.
			if (danmakuSync && !isSelf) {
				if (getPlaybackWallClockMs() != -9223372036854775807L) {
					pendingDanmaku.addLast(new PendingDanmaku(text, color, timestamp, System.currentTimeMillis(), shownEmotes));
					return;
				}
				DanmakuView view = this.danmakuView;
				if (view != null) {
					view.addStyledText(text, color, false, shownEmotes);
					return;
				}
			} else {
				DanmakuView view = this.danmakuView;
				if (view != null) {
					view.addStyledText(text, color, isSelf, shownEmotes);
				}
			}
		}
	}

	/**
	 * Shows a gift (1), super chat (2) or guard (3) event in the accent color when both its
	 * preference and danmaku are on; other types are ignored.
	 */
	public final void onLiveEvent(String text, int type) {
		boolean enabled = false;
		if (type == 1) {
			enabled = AppPrefs.getBoolPref("live_show_gift", false);
		} else if (type == 2) {
			enabled = AppPrefs.getBoolPref("live_show_super_chat", true);
		} else if (type == 3) {
			enabled = AppPrefs.getBoolPref("live_show_guard", true);
		}
		if (enabled && danmakuEnabled) {
			DanmakuView view = this.danmakuView;
			if (view != null) {
				view.showText(text, accentColor);
			}
		}
	}

	/**
	 * Toggles the anchor page. When shown it closes; otherwise auto-hide is cancelled, the panel's
	 * owner uid set, and the page opens with a loading item carrying the anchor face, after which
	 * LivePlayerTask with selector 1 is queued on the executor. The title falls back to a fixed
	 * string without an anchor name.
	 */
	public final void showAnchorPanel() {
		try {
			CommentPanel panel = this.sidePanel;
			String title = null;
			PageTab current = panel != null && panel.isShowing() ? panel.mode : null;
			PageTab upType = PageTab.UP;
			if (current == upType) {
				if (panel != null) {
					panel.hide();
				}
				return;
			}
			applyPanelTheme();
			LivePlayerTask task = hideControlsTask;
			if (task != null) {
				mainHandler.removeCallbacks(task);
			}
			String name = anchorName;
			if (name != null) {
				if (name.length() > 0) {
					title = name;
				}
				if (title == null) {
					title = getString(R.string.live_player_anchor_info);
				}
			} else {
				title = getString(R.string.live_player_anchor_info);
			}
			JSONObject extra = new JSONObject();
			extra.put("owner_face", anchorFace);
			CommentPanel anchorPanel = this.sidePanel;
			if (anchorPanel != null) {
				anchorPanel.ownerMid = anchorUid;
			}
			if (anchorPanel != null) {
				String loading = getString(R.string.common_loading);
				anchorPanel.showPage(upType, title, Collections.singletonList(new CommentItem("loading", loading, null, 0, false, extra, null, 0, 0, null, null, 8124)), 0);
			}
			executor.execute(new LivePlayerTask(1, this));
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Toggles the danmaku input bar. Opening needs DanmakuTools.ensureCanSend to pass; then the
	 * side panel closes, the controls hide, and a bar with color button, text field and send
	 * button plus a QR column is built at half the screen width, top center, sliding in over 300
	 * ms. Focus starts on the text field, and with a local IP address a LAN server is started for
	 * the QR code.
	 */
	public final void openDanmakuInput() {
		try {
			SafeLazy inputLazy = danmakuInputLazy;
			View shownRoot = ((DanmakuInputPanel) inputLazy.getValue()).root;
			if (shownRoot != null && shownRoot.getVisibility() == 0) {
				((DanmakuInputPanel) inputLazy.getValue()).dismiss();
				return;
			}
			if (DanmakuTools.ensureCanSend(this)) {
				CommentPanel panel = this.sidePanel;
				if (panel != null) {
					panel.hide();
				}
				LivePlayerTask task = hideControlsTask;
				if (task != null) {
					mainHandler.removeCallbacks(task);
				}
				controlsVisible = false;
				updateControlsVisibility();
				DanmakuInputPanel input = (DanmakuInputPanel) inputLazy.getValue();
				View currentRoot = input.root;
				if (currentRoot != null && currentRoot.getVisibility() == 0) {
					input.dismiss();
					return;
				}
				Activity activity = input.activity;
				ViewGroup content = (FrameLayout) activity.findViewById(android.R.id.content);
				float screenDensity = activity.getResources().getDisplayMetrics().density;
				float scale = (float) AppPrefs.appFontScale();
				int widthPixels = activity.getResources().getDisplayMetrics().widthPixels;
				((Number) input.sizeProvider.get()).intValue();
				// Panel alpha fraction scaled to 0..255 and clamped: 0.8 gives 204.
				int alpha = UtilsKt.coerceIn((int) (AppPrefs.panelBackgroundAlpha() * 255), 0, 255);
				int panelColor = AppPrefs.panelBackgroundColor();
				int background = Color.argb(alpha, Color.red(panelColor), Color.green(panelColor), Color.blue(panelColor));
				LinearLayout bar = UiHelper.newLinearLayout(activity, 0, 16);
				// Sizes here use the display metrics density times the font scale rather than
				// density().
				float radius = 16 * screenDensity;
				int padH = (int) (radius * scale);
				float spacing = 10 * screenDensity;
				int padV = (int) (spacing * scale);
				GradientDrawable barBackground = UiHelper.setPaddingWithBackground(bar, padH, padV, padH, padV);
				barBackground.setColor(background);
				barBackground.setCornerRadius(radius);
				bar.setBackground(barBackground);
				TextView colorButton = ViewUtils.newTextView(activity, "A");
				colorButton.setTextColor(input.color | 0xff000000);
				colorButton.setTextSize(2, 20.0f * scale);
				Typeface bold = Typeface.DEFAULT_BOLD;
				colorButton.setTypeface(bold);
				colorButton.setGravity(Gravity.CENTER);
				int buttonSize = (int) (36 * screenDensity * scale);
				ViewGroup.MarginLayoutParams colorParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
				float corner = 8 * screenDensity;
				int gap = (int) (corner * scale);
				colorParams.setMarginEnd(gap);
				colorButton.setLayoutParams(colorParams);
				GradientDrawable colorBackground = new GradientDrawable();
				colorBackground.setColor(872415231);
				colorBackground.setCornerRadius(corner);
				colorButton.setBackground(colorBackground);
				colorButton.setFocusable(true);
				colorButton.setClickable(true);
				colorButton.setOnClickListener(new DanmakuInputClickListener(input, 0));
				bar.addView(colorButton);
				input.colorButton = colorButton;
				EditText edit = new EditText(activity);
				edit.setHint(R.string.player_danmaku_send_hint);
				edit.setHintTextColor(-2130706433);
				edit.setTextColor(-1);
				edit.setTextSize(2, 18.0f * scale);
				edit.setSingleLine(true);
				edit.setFocusable(true);
				edit.setFocusableInTouchMode(true);
				GradientDrawable editBackground = new GradientDrawable();
				editBackground.setColor(872415231);
				editBackground.setCornerRadius(corner);
				edit.setBackground(editBackground);
				int editPadV = (int) (6 * screenDensity * scale);
				edit.setPadding(padV, editPadV, padV, editPadV);
				// IME action 4 is IME_ACTION_SEND; the editor listener receives it.
				edit.setImeOptions(4);
				edit.setOnClickListener(new DanmakuInputClickListener(input, 1));
				edit.setOnEditorActionListener(new EditorActionListener(0, input));
				bar.addView(edit, new LinearLayout.LayoutParams(0, -2, 1.0F));
				input.inputView = edit;
				// Text left in pendingText is restored with the cursor at its end.
				if (input.pendingText.length() > 0) {
					edit.setText(input.pendingText);
					edit.setSelection(input.pendingText.length());
				}
				TextView sendButton = new TextView(activity);
				sendButton.setText(activity.getString(R.string.player_danmaku_send));
				sendButton.setTextColor(-16777216);
				sendButton.setTextSize(2, 18.0f * scale);
				sendButton.setTypeface(bold);
				sendButton.setGravity(Gravity.CENTER);
				int sendPadH = (int) (18 * screenDensity * scale);
				GradientDrawable sendBackground = ViewUtils.setPaddingWithBackground(sendButton, sendPadH, gap, sendPadH, gap);
				sendBackground.setColor(872415231);
				sendBackground.setCornerRadius(corner);
				sendButton.setBackground(sendBackground);
				sendButton.setFocusable(true);
				sendButton.setClickable(true);
				sendButton.setOnClickListener(new DanmakuInputClickListener(input, 2));
				ViewGroup.MarginLayoutParams sendParams = new LinearLayout.LayoutParams(-2, -2);
				sendParams.setMarginStart(padV);
				bar.addView(sendButton, sendParams);
				input.sendButton = sendButton;
				LinearLayout row = UiHelper.newLinearLayout(activity, 0, 16);
				row.addView(bar, new LinearLayout.LayoutParams(0, -2, 1.0F));
				LinearLayout qrColumn = UiHelper.newLinearLayout(activity, 1, 17);
				ViewGroup.MarginLayoutParams qrParams = new LinearLayout.LayoutParams(-2, -2);
				qrParams.setMarginStart((int) spacing);
				row.addView(qrColumn, qrParams);
				input.qrContainer = qrColumn;
				// Half the screen width with gravity 49, top and centered horizontally.
				FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(widthPixels / 2, -2);
				rowParams.gravity = 49;
				// Starts 200 dp above and transparent, then animates into place.
				row.setTranslationY(-200 * screenDensity);
				row.setAlpha(0.0F);
				content.addView(row, rowParams);
				row.animate().translationY(0.0F).alpha(1.0F).setDuration(300L).start();
				input.root = row;
				input.focusIndex = 1;
				input.renderFocus();
				LinearLayout qrContainer = input.qrContainer;
				if (qrContainer != null) {
					String ip = MediaHelper.getLocalIpAddress();
					if (ip == null) {
						qrContainer.setVisibility(View.GONE);
						// Without a LAN address the QR column is hidden and no server is started;
						// the input bar still works.
						return;
					}
					// A server from an earlier opening is closed first.
					input.running = false;
					try {
						ServerSocket previous = input.qrServer;
						if (previous != null) {
							previous.close();
						}
					} catch (Exception e) {}
					input.qrServer = null;
					// Serve a small page on the LAN so a phone can scan the QR code and send danmaku.
					int port;
					ServerSocket socket = null;
					try {
						socket = new ServerSocket();
						socket.setReuseAddress(true);
						// Port 9531 is tried first so the port stays the same between sessions.
						// If it can't be bound, an ephemeral port is used. If both fail, the QR
						// code is hidden.
						socket.bind(new InetSocketAddress(9531));
					} catch (Exception e) {
						Log.w("DanmakuInput", "QR port 9531 occupied, using an ephemeral port", e);
						try {
							if (socket != null) {
								socket.close();
							}
						} catch (Exception e3) {}
						try {
							socket = new ServerSocket();
							socket.setReuseAddress(true);
							socket.bind(new InetSocketAddress(0));
						} catch (Exception e2) {
							Log.e("DanmakuInput", "QR server bind failed", e2);
							socket = null;
						}
					}
					if (socket == null) {
						port = 0;
					} else {
						// Accept calls time out after 300000 ms, five minutes.
						socket.setSoTimeout(300000);
						input.qrServer = socket;
						input.running = true;
						new Thread(new TaskRunner(input, socket, 11), "DanmakuQrServer").start();
						port = socket.getLocalPort();
					}
					// Port 0 here means no socket could be bound.
					if (port == 0) {
						qrContainer.setVisibility(View.GONE);
					} else {
						// The QR encodes the server URL with the panel's token as the t parameter.
						String url = "http://" + ip + ":" + port + "/danmaku?t=" + input.qrToken;
						float qrDensity = activity.getResources().getDisplayMetrics().density;
						qrContainer.removeAllViews();
						int qrSize = (int) (70 * qrDensity);
						// The image is added only when a bitmap could be made; the column is shown
						// either way.
						Bitmap bitmap = RemoteInputServer.qrBitmap(url, qrSize);
						if (bitmap != null) {
							ImageView image = new ImageView(activity);
							image.setImageBitmap(bitmap);
							image.setLayoutParams(new LinearLayout.LayoutParams(qrSize, qrSize));
							image.setScaleType(ImageView.ScaleType.FIT_CENTER);
							int qrPad = (int) (2 * qrDensity);
							image.setPadding(qrPad, qrPad, qrPad, qrPad);
							image.setBackgroundColor(-1);
							image.setContentDescription(activity.getString(R.string.player_danmaku_send_qr_title));
							qrContainer.addView(image);
						}
						qrContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Toggles the settings page. Opening applies the theme, cancels auto-hide and builds the menu
	 * fresh each time, so it shows the current values.
	 */
	public final void toggleSettingsPanel() {
		CommentPanel panel = this.sidePanel;
		// The type shown: none while the panel is closed (its mode stays SETTINGS then).
		PageTab current = panel != null && panel.isShowing() ? panel.mode : null;
		PageTab settingsType = PageTab.SETTINGS;
		if (current == settingsType) {
			if (panel != null) {
				panel.hide();
				return;
			}
		} else {
			applyPanelTheme();
			LivePlayerTask task = hideControlsTask;
			if (task != null) {
				mainHandler.removeCallbacks(task);
			}
			CommentPanel settingsPanel = this.sidePanel;
			if (settingsPanel != null) {
				settingsPanel.showPage(settingsType, getString(R.string.live_player_settings), buildSettingsMenu(), 0);
			}
		}
	}

	/**
	 * A load is current while the activity is not finished, finishing or destroyed and its
	 * generation is still the latest.
	 */
	public final boolean isLoadCurrent(long generation) {
		return !this.finished && !isFinishing() && !isDestroyed() && generation == loadGeneration.get();
	}

	/**
	 * Rethrows any throwable without declaring it: T is inferred as an unchecked type at the call,
	 * and the RuntimeException return type lets callers write throw sneakyThrow(t). It never
	 * returns normally.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
