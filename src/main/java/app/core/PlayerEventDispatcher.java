/*
 * Routes ExoPlayer listener callbacks to one of two player screens picked by mode: 0 casts the
 * activity to LivePlayerActivity, and any other value casts it to NativePlayerActivity. Most
 * handlers first check that this dispatcher's player is still the activity's current player and
 * that the screen is not finished, releasing or destroyed, so callbacks from a replaced player are
 * dropped. Errors and playback-state changes carry most of the logic. For live streams they rotate
 * lines, seek back to the live edge or hand off to the activity's own recovery. For on-demand
 * playback they try an ordered ladder of recoveries before showing an error. First-frame,
 * play/pause and seek callbacks keep the activity's UI, timers, audio bridge and progress
 * reporting in step, and the end of playback runs the configured completion action.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.DeviceInfo;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Metadata;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.VideoSize;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the player and activity it was built for. The caller must register this listener on that
 * same player, because the handlers compare it by reference with the activity's current player to
 * detect callbacks from a released or replaced instance.
 */
public final class PlayerEventDispatcher implements Player.Listener {
   /**
    * Cast on each callback to LivePlayerActivity when mode is 0 and to NativePlayerActivity
    * otherwise. The object passed in must match the mode or the cast throws ClassCastException.
    */
   public final Activity activity;
   /**
    * A mismatch with the activity's player field means this listener belongs to a player that has
    * since been replaced.
    */
   public final ExoPlayer player;
   /**
    * 0 selects the live-stream handling in every switch below; any other value selects the
    * on-demand native handling.
    */
   public final int mode;

   /**
    * Only stores the three values; nothing is registered here, so the caller still has to add this
    * object to the player.
    */
   public PlayerEventDispatcher(ExoPlayer player, Activity activity, int mode) {
      this.mode = mode;
      this.player = player;
      this.activity = activity;
   }

    private final void applyVideoSize(VideoSize videoSize) {
    }

    private final void applyMediaItem(MediaMetadata mediaItem) {
    }

    private final void applyCueList(List cues) {
    }

    private final void applyMediaMetadata(MediaMetadata mediaItem) {
    }

    private final void applyPlaylist(List playlist) {
    }

    private final void applyPlaybackParams(AudioAttributes config) {
    }

    private final void applyAudioAttributes(AudioAttributes config) {
    }

    private final void applyRepeatFlag(boolean enabled) {
    }

    private final void applyPlayWhenReady(boolean playWhenReady) {
    }

    private final void applyLoading(boolean loading) {
    }

    private final void applyTimelineUpdate(MediaItem mediaItem, int reason) {
    }

    private final void applyTimelineChanged(MediaItem mediaItem, int reason) {
    }

    private final void applyMediaMetadataInfo(Metadata metadata) {
    }

    private final void applyMediaMetadataUpdate(Metadata metadata) {
    }

    private final void applyDeviceInfo(DeviceInfo deviceInfo) {
    }

    private final void applyDeviceVolume(DeviceInfo deviceInfo) {
    }

    private final void applyTrackSelection(TrackSelectionParameters params) {
    }

    private final void applyTrackSelectionParams(TrackSelectionParameters params) {
    }

    private final void applyRepeatMode(int repeatMode) {
    }

    private final void applyShuffleMode(int shuffleMode) {
    }

    private final void applyPlayerError(PlaybackException error) {
    }

    private final void applyPlayerErrorDetail(PlaybackException error) {
    }

    private final void applyPlayWhenReadyReason(int reason, boolean playWhenReady) {
    }

    private final void applyPlaybackSuppression(int reason, boolean suppressed) {
    }

    private final void applyPositionInfo(int reason, Player.PositionInfo oldPosition, Player.PositionInfo newPosition) {
    }

    private final void resetPlayback() {
    }

    private final void applyVideoScaling(int scaling) {
    }

    private final void applyAudioSessionId(int sessionId) {
    }

    private final void applySkipSilence(boolean skipSilence) {
    }

    private final void applyScrubbing(boolean scrubbing) {
    }

    private final void applyIsLoading(boolean loading) {
    }

    private final void applyIsPlaying(boolean playing) {
    }

    private final void applyVideoSizeDimens(int width, int height) {
    }

    private final void applySurfaceSize(int width, int height) {
    }

    private final void applyTimelineSource(Timeline timeline, int reason) {
    }

    private final void applyTimelineRefresh(Timeline timeline, int reason) {
    }

    private final void applyCues(CueGroup config) {
    }

    private final void applyCueGroup(CueGroup config) {
    }

    private final void applyTracks(Tracks tracks) {
    }

    private final void applyMediaPeriod(Player.Commands periodInfo) {
    }

    private final void applyMediaSource(Player.Commands periodInfo) {
    }

    private final void applySeekParams(PlaybackParameters params) {
    }

    private final void applyVolume(float volume) {
    }

    private final void applyPlaybackSpeed(PlaybackParameters params) {
    }

    private final void applyPlaybackPitch(float pitch) {
    }

    private final void applyVideoFrameMetadata(VideoSize metadata) {
    }

    @Override
    public  void onCues(CueGroup config) {
      int i = this.mode;
   }

    @Override
    public  void onMetadata(Metadata metadata) {
      int i = this.mode;
   }

    @Override
    public  void onPlayerErrorChanged(PlaybackException error) {
      int i = this.mode;
   }

    @Override
    public  void onMediaItemTransition(MediaItem mediaItem, int reason) {
      int i = this.mode;
   }

    /**
     * Native mode only; live mode ignores this callback. Starting playback restarts the progress
     * tick, timers and danmaku. Stopping cancels or pauses them. afterPlayingChanged runs in both
     * cases.
     */
    @Override
    public  void onIsPlayingChanged(boolean isPlaying) {
      switch (mode) {
         case 0:
            break;
         default:
            ExoPlayer exoPlayer2 = this.player;
            NativePlayerActivity nativePlayerActivity = (NativePlayerActivity)this.activity;
            // Drops the callback when the player was replaced or the activity is releasing or
            // destroyed, so UI updates never run against a torn-down screen.
            if (exoPlayer2 != nativePlayerActivity.player || nativePlayerActivity.releasing || ((NativePlayerActivity)this.activity).destroyed) {
               break;
            }

            ((NativePlayerActivity)this.activity).syncPlayerUi();
            ((NativePlayerActivity)this.activity).syncScreenState();
            ((NativePlayerActivity)this.activity).syncPlayingIndicator();
            if (isPlaying) {
               NativePlayerActivity np = (NativePlayerActivity)this.activity;
               // Any earlier tick is cancelled before a fresh PlayerTickTask is stored in
               // progressTick and posted, so the field refers to the task just posted.
               np.cancelProgressTick();
               np.progressTick = new PlayerTickTask(np, 1);
               np.mainHandler.post(np.progressTick);
               ((NativePlayerActivity)this.activity).onPlayingStarted();
               ((NativePlayerActivity)this.activity).startPlayingTimers();
               // danmakuView may be null when no overlay exists, hence the check before resuming;
               // the stop branch below mirrors it with pause.
               DanmakuView danmaku = ((NativePlayerActivity)this.activity).danmakuView;
               if (danmaku != null) {
                  danmaku.resume();
               }
            } else {
               ((NativePlayerActivity)this.activity).cancelProgressTick();
               ((NativePlayerActivity)this.activity).onPlayingStopped();
               ((NativePlayerActivity)this.activity).stopPlayingTimers();
               DanmakuView danmaku = ((NativePlayerActivity)this.activity).danmakuView;
               if (danmaku != null) {
                  danmaku.pause();
               }
            }

            ((NativePlayerActivity)this.activity).afterPlayingChanged();
      }
   }

    /**
     * Tries one recovery per error and returns as soon as one starts. Each branch is tried in
     * order and falls through to the next when its budget or precondition is not met, ending in a
     * user-visible error. Anything thrown in the body is rethrown unchanged.
     */
    @Override
    public  void onPlayerError(PlaybackException error) {
      try {
      switch (mode) {
         case 0: {
            // Live branch: errors from a stale player or on a finished screen are dropped before
            // any recovery runs.
            LivePlayerActivity lp = (LivePlayerActivity) this.activity;
            if (this.player != lp.player) {
               Log.w("LivePlayer", "Ignoring error from released player: " + error.getErrorCodeName());
               return;
            }
            if (lp.finished) return;

            // Elapsed watch time in whole seconds, or -1 when no session start was recorded; for
            // example, a start 95 500 ms ago logs 95.
            long durationSec = (lp.sessionStartTime > 0) ? (System.currentTimeMillis() - lp.sessionStartTime) / 1000 : -1;
            // The expiry value is only logged; it plays no part in choosing a recovery.
            long expiresInSec = LivePlayerActivity.getUrlExpirySeconds(lp.streamUrl);
            Throwable cause = error.getCause();
            Log.e("LivePlayer", "Player error: code=" + error.errorCode
                    + " name=" + error.getErrorCodeName()
                    + " watchedSec=" + durationSec
                    + " expiresInSec=" + expiresInSec
                    + " host=" + LivePlayerActivity.extractHost(lp.streamUrl)
                    + " cause=" + (cause != null ? cause.getClass().getSimpleName() : null)
                    + " causeMsg='" + (cause != null ? cause.getMessage() : null) + "'", error);

            // The overlay shows the top-level error first and then, below it, only the deepest
            // cause.
            lp.logOverlay().error("✖ " + error.getErrorCodeName() + ": " + error.getMessage());
            // Walks to the root cause; the self-reference test stops a cause that points at itself
            // from looping forever.
            while (cause != null && cause.getCause() != null && cause.getCause() != cause) {
               cause = cause.getCause();
            }
            if (cause != null) {
               lp.logOverlay().error("  cause: " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
            }
            // 1002: behind live window
            if (error.errorCode == 1002) {
               // Two cases where seeking back cannot recover a behind-live-window error: the
               // stream host contains the fixed marker text, or the current line is raw. Both
               // switch line instead of retrying in place.
               boolean seekBehindUnrecoverable = StringUtils2.contains(LivePlayerActivity.extractHost(lp.streamUrl), "gotcha204", false);
               // currentLine may be null, in which case the path counts as not raw.
               LiveLine currentLine = (LiveLine) CollectionsKt.getOrNull(lp.currentLineIndex, lp.lines);
               boolean isRawPath = currentLine != null && currentLine.isRaw;
               if (seekBehindUnrecoverable || isRawPath) {
                  // pickNextLine(false) gives another line's index or null; with null nothing is
                  // loaded here and the error falls through to the checks below.
                  Integer mCount = lp.pickNextLine(false);
                  if (mCount != null) {
                      String oldHost = LivePlayerActivity.extractHost(lp.streamUrl);
                      String newHost = lp.lines.get(mCount).host;
                      Log.w("LivePlayer", "Player error: BEHIND_LIVE_WINDOW on " + oldHost + " (raw=" + isRawPath + "), switching to line " + mCount + " (" + newHost + ")");
                      lp.logOverlay().info("line  落后直播窗口 → 换线 " + (lp.currentLineIndex+1) + " → " + (mCount+1));
                      // Loads the chosen line and returns, so no later recovery runs for this
                      // error.
                      LivePlayerActivity.loadStream(lp, null, mCount, 1);
                      return;
                  }
               } else {
                  // Otherwise the stream is retried in place up to autoReconnectMaxAttempts times;
                  // once that count is reached the error falls through to the later handlers.
                  if (lp.reconnectAttempts < lp.autoReconnectMaxAttempts) {
                      lp.reconnectAttempts++;
                      Log.w("LivePlayer", "Player error: BEHIND_LIVE_WINDOW recovering (#" + lp.reconnectAttempts +"/"+lp.autoReconnectMaxAttempts+")");
                      ExoPlayer mPlayer = lp.player;
                      if (mPlayer != null) {
                          // Seeking to C.TIME_UNSET moves to the item's default position, which
                          // for a live item is the live edge. prepare then restarts loading after
                          // the error.
                          mPlayer.seekTo(mPlayer.getCurrentMediaItemIndex(), -9223372036854775807L);
                          mPlayer.prepare();
                      }
                      return;
                  }
               }
            }
            // A decoder-instance failure is code 4006, or code 4003 whose cause is a
            // MediaCodecDecoderException wrapping an IllegalStateException. The native branch applies
            // the same test.
            if (error.errorCode == 4006
                    || (error.errorCode == 4003
                        && error.getCause() instanceof MediaCodecDecoderException
                        && error.getCause() != null
                        && error.getCause().getCause() instanceof IllegalStateException)) {
               // Rebuilds the same line at most once per retryBudgetResetMs window. Example: with
               // a 60 000 ms window and a last check at 10 000, a failure at 50 000 is only 40 000
               // later, so it falls through, where a 4003 can still switch line.
               long nowMs2 = System.currentTimeMillis();
               if (nowMs2 - lp.lastReconnectCheckTime > lp.retryBudgetResetMs) {
                  lp.lastReconnectCheckTime = System.currentTimeMillis();
                  Log.w("LivePlayer", "Player error: " + error.getErrorCodeName() + " decoder-instance failure, re-init same line " + lp.currentLineIndex);
                  lp.logOverlay().info("line  解码器实例故障 → 同线路重建");
                  lp.reloadCurrentLine();
                  return;
               }
            }
            // Container and decoder error codes switch line when more than one exists.
            // lineFailureCount caps this at lines.size() switches and resets once
            // retryBudgetResetMs has passed since the last switch. With three lines, a fourth such
            // error inside the window goes on to recoverLiveStream.
            if (ArrayUtils.contains(new Integer[]{3001, 3003, 4003, 4004, 4005, 4001, 4002}, error.errorCode)
                    && lp.lines.size() > 1) {
               long nowMs3 = System.currentTimeMillis();
               if (nowMs3 - lp.lastLineSwitchTime > lp.retryBudgetResetMs) {
                  lp.lineFailureCount = 0;
               }
               if (lp.lineFailureCount < lp.lines.size()) {
                  // A null from pickNextLine(true) also falls through to recoverLiveStream.
                  Integer mCount = lp.pickNextLine(true);
                  if (mCount != null) {
                      lp.lineFailureCount++;
                      lp.lastLineSwitchTime = nowMs3;
                      String oldErrorName = error.getErrorCodeName();
                      String newHost = lp.lines.get(mCount).host;
                      int mCount2 = lp.lineFailureCount;
                      int sizeM = lp.lines.size();
                      Log.w("LivePlayer", "Player error: " + oldErrorName + " codec-recoverable, switching to line " + mCount + " (" + newHost + ") [#" + mCount2 + "/" + sizeM + "]");
                      lp.logOverlay().info("line  解码错误 → 换线 " + (lp.currentLineIndex+1) + " → " + (mCount+1));
                      LivePlayerActivity.loadStream(lp, null, mCount, 1);
                      return;
                  }
               }
            }
            // Last resort for live: only when recoverLiveStream returns false does the screen drop
            // keep-screen-on, show the error toast and hide the spinner.
            if (!lp.recoverLiveStream("player-error:" + error.getErrorCodeName())) {
                lp.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                Toast.makeText(lp, lp.getString(R.string.live_player_playback_error,
                        error.getMessage() != null ? error.getMessage() : ""), Toast.LENGTH_LONG).show();
                // Clearing awaitingFirstFrame also lets the buffering handler's line rotation run
                // again, since that rotation is skipped while a first frame is awaited.
                lp.awaitingFirstFrame = false;
                if (lp.loadingSpinner != null) lp.loadingSpinner.setVisibility(View.GONE);
            }
            break;
         }
         default: {
            // Native branch: the reason starts as CODEC and is changed only by the pre-first-frame
            // fallback below.
            FallbackReason fallbackReason = FallbackReason.CODEC;
            NativePlayerActivity np = (NativePlayerActivity) this.activity;
            if (np.destroyed) return;
            // A callback from a replaced player is logged and otherwise ignored. The exception is
            // a 1003 error while the fallback is armed and no frame has appeared: then retrying
            // stops, the first-frame timeout is cancelled, the player is released and the error is
            // shown.
            if (this.player != np.player) {
               np.logOverlay().info("retry  忽略旧 player 释放回调 " + error.getErrorCodeName());
               if (error.errorCode == 1003 && !np.firstFrameRendered && np.fallbackArmed) {
                  np.logOverlay().error("✖ 无首帧时释放超时，停止重试（设备解码器无响应）");
                  np.cancelFirstFrameTimeout();
                  np.releasePlayer();
                  String message = error.getMessage();
                  String err = np.getString(R.string.player_error_playback, message != null ? message : "");
                  np.showPlaybackError(err);
               }
               return;
            }
            if (np.releasing) return;

            np.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            Log.e("NativePlayer", "Playback error: " + error.getMessage(), error);
            np.logOverlay().error("✖ " + error.getErrorCodeName() + ": " + error.getMessage());

            // Runs before every other native recovery. With forced software decoding on, any error
            // that is neither a network error nor code 2003 switches the preference off, cancels
            // the timeout, releases the player and restarts playback without forced software
            // decode.
            if (AppPrefs.isForceSoftwareDecode() && !NativePlayerActivity.isNetworkError(np, error) && error.errorCode != 2003) {
               np.logOverlay().info("swdec  ✖ 软解失败，关闭强制软解并回退硬解");
               AppPrefs.putBoolPref("force_software_video_decode_enabled", false);
               UiHelper.showToast(np, R.string.player_sw_video_failed_fallback, np, Toast.LENGTH_LONG);
               np.cancelFirstFrameTimeout();
               np.releasePlayer();
               np.resumePositionMs = np.player != null ? np.player.getCurrentPosition() : np.resumePositionMs;
               np.restartPlayback();
               return;
            }

            // Logs up to four levels of the cause chain, labelled cause, cause^1, cause^2 and
            // cause^3; a self-referencing cause ends the walk early.
            Throwable cause = error.getCause();
            int levels = 0;
            while (cause != null && levels < 4) {
               String levelLabel = (levels == 0) ? "cause" : "cause^" + levels;
               np.logOverlay().error("  " + levelLabel + ": " + cause.getClass().getSimpleName() + ": " + cause.getMessage());
               Throwable next = cause.getCause();
               if (next == cause) break;
               cause = next;
               levels++;
            }

            // Network errors only add diagnostics here: the failed URL, the hosts of each DASH
            // entry and, for an unreachable-network error, a background probe of the host. No
            // recovery is chosen in this block.
            if (NativePlayerActivity.isNetworkError(np, error)) {
               Throwable dsf = error;
               String urlStr = null;
               // Finds the first HttpDataSourceException in the cause chain. The logged URL has its
               // query dropped at the first '?'.
               while (dsf != null) {
                  if (dsf instanceof HttpDataSource.HttpDataSourceException) {
                     urlStr = ((HttpDataSource.HttpDataSourceException) dsf).dataSpec.uri.toString();
                     break;
                  }
                  Throwable next = dsf.getCause();
                  if (next == dsf) break;
                  dsf = next;
               }
               // With no HttpDataSourceException in the chain, a fixed placeholder text is logged
               // in place of a URL.
               np.logOverlay().info("url  ✖ " + (urlStr != null ? StringUtils2.substringBefore(urlStr, '?') : "无 DataSpec"));
               StreamInfo current = np.streamInfo;
               JSONObject dashData = current != null ? current.dash : null;
               String lineSummary;
               if (dashData == null) {
                  lineSummary = "无 dash";
               } else {
                  // Collects hosts from every video, audio, Dolby video, Dolby audio and FLAC
                  // audio entry into one LinkedHashMap, each call tagged with its kind. The
                  // summary therefore follows that insertion order.
                  LinkedHashMap map = new LinkedHashMap<>();
                  JSONArray video = dashData.optJSONArray("video");
                  if (video != null) {
                     int length = video.length();
                     for (int idx = 0; idx < length; idx++) {
                        StreamUrls.collectHosts(map, "video", video.optJSONObject(idx));
                     }
                  }
                  JSONArray audio = dashData.optJSONArray("audio");
                  if (audio != null) {
                     int length = audio.length();
                     for (int idx = 0; idx < length; idx++) {
                        StreamUrls.collectHosts(map, "audio", audio.optJSONObject(idx));
                     }
                  }
                  JSONObject dolby = dashData.optJSONObject("dolby");
                  if (dolby != null) {
                     JSONArray dolbyVideo = dolby.optJSONArray("video");
                     if (dolbyVideo != null) {
                        int length = dolbyVideo.length();
                        for (int idx = 0; idx < length; idx++) {
                           StreamUrls.collectHosts(map, "dolby-v", dolbyVideo.optJSONObject(idx));
                        }
                     }
                     JSONArray dolbyAudio = dolby.optJSONArray("audio");
                     if (dolbyAudio != null) {
                        int length = dolbyAudio.length();
                        for (int idx = 0; idx < length; idx++) {
                           StreamUrls.collectHosts(map, "dolby-a", dolbyAudio.optJSONObject(idx));
                        }
                     }
                  }
                  JSONObject flac = dashData.optJSONObject("flac");
                  // collectHosts is called even when flac is absent, with a null entry.
                  StreamUrls.collectHosts(map, "flac", flac != null ? flac.optJSONObject("audio") : null);
                  if (map.isEmpty()) {
                     lineSummary = "无条目";
                  } else {
                     Set entries = map.entrySet();
                     lineSummary = CollectionsKt.joinToString(entries, " ", null, new EntryFormatter(11), 30);
                  }
               }
               np.logOverlay().info("cdn  当前条目线路: " + lineSummary);
               // Searches each message in the cause chain for either unreachable-network text; the
               // first match is logged.
               Throwable unreachable = error;
               String unreachableMessage = null;
               while (unreachable != null) {
                  String m = unreachable.getMessage();
                  if (m != null
                          && (StringUtils2.contains(m, "ENETUNREACH", false)
                          || StringUtils2.contains(m, "Network is unreachable", false))) {
                     unreachableMessage = m;
                     break;
                  }
                  Throwable next = unreachable.getCause();
                  if (next == unreachable) break;
                  unreachable = next;
               }
               if (unreachableMessage != null) {
                  np.logOverlay().info("net  ✖ ENETUNREACH 无路由: " + unreachableMessage);
                  String host = null;
                  if (urlStr != null) {
                     // The host is the authority up to its first ':', so a port is removed; for
                     // example, a.example:8080 gives a.example. Without a URL or authority, no
                     // probe runs.
                     String authority = StreamUrls.getHostPort(urlStr);
                     if (authority != null) {
                        host = StringUtils2.substringBefore(authority, ':');
                     }
                  }
                  if (host != null) {
                     // The probe runs on the activity's executor rather than in this callback.
                     np.executor.execute(new NetworkProbeTask(np, host));
                  }
               }
            }

            // Decoder instance failure after the first frame: rebuild with the same codec
            if (np.firstFrameRendered) {
               boolean decoderInstanceFailure = error.errorCode == 4006
                       || (error.errorCode == 4003
                           && error.getCause() instanceof MediaCodecDecoderException
                           && error.getCause() != null
                           && error.getCause().getCause() instanceof IllegalStateException);
               // Rebuilds once per playback spot. A negative lastDecoderFailurePositionMs means no
               // failure was recorded. A failure within 8000 ms of the recorded one counts as the
               // same spot and falls through to the codec switch. For example, failures at 60 000
               // and 65 000 ms differ by 5000, so the second does not rebuild.
               if (decoderInstanceFailure && np.lastPlayUrl.length() > 0) {
                  long positionMs = (np.player != null) ? np.player.getCurrentPosition() : 0L;
                  long lastPositionMs = np.lastDecoderFailurePositionMs;
                  boolean sameSpot = lastPositionMs >= 0L && Math.abs(positionMs - lastPositionMs) < 8000L;
                  Log.w("NativePlayer", "midstream decoder-instance failure " + error.getErrorCodeName() + " decoder="
                          + np.decoderName + " pos=" + positionMs + "ms sameSpot=" + sameSpot);
                  if (!sameSpot) {
                     np.lastDecoderFailurePositionMs = positionMs;
                     np.logOverlay().info("midstream  " + error.getErrorCodeName() + " @" + positionMs + "ms 解码器实例故障 → 同编码重建");
                     // Tearing down and clearing firstFrameRendered sends the rebuilt player
                     // through the first-frame path again. PlayerTask5 carries the position and is
                     // posted 300 ms later.
                     np.teardownPlayer();
                     np.firstFrameRendered = false;
                     np.mainHandler.postDelayed(new PlayerTask5(np, positionMs, 17), 300L);
                     return;
                  }
               }
            }

            // After the first frame, a codec error with qualities available triggers a codec
            // switch. lastCodecSwitchPositionMs is updated every time. Quality and codec indexes
            // are reset to the current stream's only when the spot differs by 8000 ms or more, so
            // repeated errors at one spot leave the indexes as they are.
            if (np.firstFrameRendered && NativePlayerActivity.isCodecError(np, error) && !np.qualityList.isEmpty()) {
               long localCurrentPositionMs = (np.player != null) ? np.player.getCurrentPosition() : 0;
               boolean sameSpotSwitch = np.lastCodecSwitchPositionMs >= 0 && Math.abs(localCurrentPositionMs - np.lastCodecSwitchPositionMs) < 8000;
               np.lastCodecSwitchPositionMs = localCurrentPositionMs;
               if (!sameSpotSwitch) {
                  // When streamInfo is null or its quality is missing from qualityList, indexOf
                  // gives -1 and the index falls back to 0.
                  int c = np.qualityList.indexOf(np.streamInfo != null ? np.streamInfo.quality : -1);
                  np.qualityIndex = (c >= 0) ? c : 0;
                  String codecs = np.streamInfo != null ? np.streamInfo.codecs : null;
                  np.codecIndex = NativePlayerActivity.indexOfCodec(codecs != null ? codecs : "", np.codecList);
               }
               // Arms the fallback with a 15 000 ms deadline; the pre-first-frame branch below
               // acts only on errors that arrive before it.
               np.resumeAtMs = localCurrentPositionMs;
               np.resumeDone = false;
               np.fallbackDeadline = System.currentTimeMillis() + 15000;
               np.fallbackArmed = true;
               np.fallbackReason = fallbackReason;
               np.logOverlay().info("midstream  " + error.getErrorCodeName() + " @" + localCurrentPositionMs + "ms → 自动切编码 (sameSpot=" + sameSpotSwitch + ")");
               np.teardownPlayer();
               np.firstFrameRendered = false;
               np.mainHandler.postDelayed(new PlayerTask(np, 5), 300);
               return;
            }

            // Before the first frame, an armed fallback whose deadline has not passed starts the
            // asynchronous fallback (PlayerTask with 6) instead of a reconnect. The reason becomes
            // ROUTE for network errors and stays CODEC for codec errors. Otherwise it stays CODEC
            // only if the joined messages still look like a codec error, and becomes GENERIC if
            // not.
            if (!np.firstFrameRendered && np.fallbackArmed) {
               if (System.currentTimeMillis() < np.fallbackDeadline) {
                  if (NativePlayerActivity.isNetworkError(np, error)) {
                     fallbackReason = FallbackReason.ROUTE;
                  } else if (!NativePlayerActivity.isCodecError(np, error)) {
                     Throwable firstCause = error.getCause();
                     Throwable secondCause = firstCause != null ? firstCause.getCause() : null;
                     // Null messages are dropped before joining, so a chain with one message gives
                     // just that message.
                     String details = CollectionsKt.joinToString(
                             UtilsKt.listOfNotNull(new String[]{
                                     error.getMessage(),
                                     firstCause != null ? firstCause.getMessage() : null,
                                     secondCause != null ? secondCause.getMessage() : null
                             }), " ", null, null, 62);
                     if (!NativePlayerActivity.looksLikeCodecError(details)) {
                        fallbackReason = FallbackReason.GENERIC;
                     }
                  }
                  np.fallbackReason = fallbackReason;
                  np.logOverlay().info("retry  首帧前失败，启动异步回退");
                  np.teardownPlayer();
                  np.firstFrameRendered = false;
                  np.mainHandler.postDelayed(new PlayerTask(np, 6), 300);
                  return;
               }
            }

            // Connection failure: exclude the failed CDN host and switch to another primary
            if (np.firstFrameRendered && NativePlayerActivity.isNetworkError(np, error)) {
               // swapped stays false on every path that calls reportNoCdnSwitch, so those cases
               // fall through to the audio switch and reconnect below.
               boolean swapped = false;
               StreamInfo result = np.streamInfo;
               // Each failed precondition reports its own reason: not DASH, no stream info, or no
               // DASH data.
               if (!np.isDash) {
                  NativePlayerActivity.reportNoCdnSwitch(np, "非 DASH");
               } else if (result == null) {
                  NativePlayerActivity.reportNoCdnSwitch(np, "无 playUrlResult");
               } else if (result.dash == null) {
                  NativePlayerActivity.reportNoCdnSwitch(np, "无 dashData");
               } else {
                  JSONObject dash = result.dash;
                  Throwable dsf = error;
                  String failedUrl = null;
                  while (dsf != null) {
                     if (dsf instanceof HttpDataSource.HttpDataSourceException) {
                        failedUrl = ((HttpDataSource.HttpDataSourceException) dsf).dataSpec.uri.toString();
                        break;
                     }
                     Throwable next = dsf.getCause();
                     if (next == dsf) break;
                     dsf = next;
                  }
                  // The failed host:port comes from the first HttpDataSourceException in the cause
                  // chain; without one, no switch is tried.
                  String authority = failedUrl != null ? StreamUrls.getHostPort(failedUrl) : null;
                  if (authority == null) {
                     NativePlayerActivity.reportNoCdnSwitch(np, "cause 链里无 HttpDataSourceException");
                  } else {
                     int remaining;
                     // A blank authority skips exclusion and counts as zero remaining entries.
                     if (StringUtils2.isBlank(authority)) {
                        remaining = 0;
                     } else {
                        // excludeAuthority is called for every DASH entry kind with one shared
                        // counter, and its final value becomes remaining; zero means no CDN switch
                        // is made.
                        MutableInt excluded = new MutableInt();
                        JSONArray video = dash.optJSONArray("video");
                        if (video != null) {
                           int length = video.length();
                           for (int idx = 0; idx < length; idx++) {
                              StreamUrls.excludeAuthority(authority, excluded, video.optJSONObject(idx));
                           }
                        }
                        JSONArray audio = dash.optJSONArray("audio");
                        if (audio != null) {
                           int length = audio.length();
                           for (int idx = 0; idx < length; idx++) {
                              StreamUrls.excludeAuthority(authority, excluded, audio.optJSONObject(idx));
                           }
                        }
                        JSONObject dolby = dash.optJSONObject("dolby");
                        if (dolby != null) {
                           JSONArray dolbyVideo = dolby.optJSONArray("video");
                           if (dolbyVideo != null) {
                              int length = dolbyVideo.length();
                              for (int idx = 0; idx < length; idx++) {
                                 StreamUrls.excludeAuthority(authority, excluded, dolbyVideo.optJSONObject(idx));
                              }
                           }
                           JSONArray dolbyAudio = dolby.optJSONArray("audio");
                           if (dolbyAudio != null) {
                              int length = dolbyAudio.length();
                              for (int idx = 0; idx < length; idx++) {
                                 StreamUrls.excludeAuthority(authority, excluded, dolbyAudio.optJSONObject(idx));
                              }
                           }
                        }
                        JSONObject flac = dash.optJSONObject("flac");
                        StreamUrls.excludeAuthority(authority, excluded, flac != null ? flac.optJSONObject("audio") : null);
                        Log.w("StreamUrlRewriter", "SR exclude-line authority=" + authority + " entries=" + excluded.value);
                        remaining = excluded.value;
                     }
                     if (remaining == 0) {
                        NativePlayerActivity.reportNoCdnSwitch(np, authority + " 在所有条目里都无备用（会留空 BaseURL）");
                     } else {
                        // The new primary is computed from the DASH data for the current quality
                        // and codecs; a null result, or one equal to the failed authority, means
                        // no switch.
                        String newPrimary = DashHosts.primaryAuthority(dash, result.quality, result.codecs);
                        if (newPrimary != null && !newPrimary.equals(authority)) {
                           np.logOverlay().info("cdn  ✖ 连接失败 " + authority + " → 切换 " + newPrimary);
                           np.switchCdnLine(newPrimary, true);
                           swapped = true;
                        } else {
                           NativePlayerActivity.reportNoCdnSwitch(np, "排除 " + authority + " 后取不到新 primary");
                        }
                     }
                  }
               }
               // Returns only when a new CDN line was applied; otherwise the audio check below
               // runs.
               if (swapped) return;
            }

            // Current audio entry only has the failed host: switch to the best other audio entry
            if (np.firstFrameRendered && NativePlayerActivity.isNetworkError(np, error)) {
               // Runs only while audioLineSwitched is false, and sets it once a switch is made. It
               // applies when every host of the current audio entry, matched by id, equals the
               // failed authority. It then picks the highest-id other entry that has at least one
               // other host. Example: current entry 2 is on the failed host only, and entries 1
               // and 3 each have another host, so 3 is picked.
               boolean audioSwitched = false;
               StreamInfo result = np.streamInfo;
               if (!np.audioLineSwitched && np.isDash && result != null && result.dash != null) {
                  int audioId = result.audioId;
                  JSONObject dash = result.dash;
                  Throwable dsf = error;
                  String failedUrl = null;
                  while (dsf != null) {
                     if (dsf instanceof HttpDataSource.HttpDataSourceException) {
                        failedUrl = ((HttpDataSource.HttpDataSourceException) dsf).dataSpec.uri.toString();
                        break;
                     }
                     Throwable next = dsf.getCause();
                     if (next == dsf) break;
                     dsf = next;
                  }
                  String authority = failedUrl != null ? StreamUrls.getHostPort(failedUrl) : null;
                  JSONArray audio = authority != null ? dash.optJSONArray("audio") : null;
                  if (audio != null) {
                     ArrayList list = new ArrayList<>();
                     int length = audio.length();
                     for (int idx = 0; idx < length; idx++) {
                        // getJSONObject throws if an element is not an object; the exception
                        // reaches the outer catch and is rethrown.
                        list.add(audio.getJSONObject(idx));
                     }
                     JSONObject currentAudio = null;
                     for (int idx = 0; idx < list.size(); idx++) {
                        JSONObject entry = (JSONObject) list.get(idx);
                        if (entry.optInt("id") == audioId) {
                           currentAudio = entry;
                           break;
                        }
                     }
                     if (currentAudio != null) {
                        ArrayList currentHosts = StreamUrls.collectHosts(currentAudio);
                        // An entry with no hosts is not treated as host-only, so no switch
                        // follows.
                        boolean onlyFailedHost = !currentHosts.isEmpty();
                        for (int idx = 0; idx < currentHosts.size(); idx++) {
                           if (!StringUtils3.sameText((String) currentHosts.get(idx), authority)) {
                              onlyFailedHost = false;
                              break;
                           }
                        }
                        if (onlyFailedHost) {
                           ArrayList others = new ArrayList<>();
                           for (int idx = 0; idx < list.size(); idx++) {
                              Object entry = list.get(idx);
                              if (((JSONObject) entry).optInt("id") != audioId) {
                                 others.add(entry);
                              }
                           }
                           ArrayList candidates = new ArrayList<>();
                           for (int idx = 0; idx < others.size(); idx++) {
                              Object entry = others.get(idx);
                              ArrayList hosts = StreamUrls.collectHosts((JSONObject) entry);
                              for (int h = 0; h < hosts.size(); h++) {
                                 if (!StringUtils3.sameText((String) hosts.get(h), authority)) {
                                    candidates.add(entry);
                                    break;
                                 }
                              }
                           }
                           // Keeps the first candidate unless a later one has a strictly larger
                           // id, so among equal ids the earlier entry wins.
                           Iterator iterator = candidates.iterator();
                           JSONObject best = null;
                           if (iterator.hasNext()) {
                              best = (JSONObject) iterator.next();
                              int bestId = best.optInt("id");
                              while (iterator.hasNext()) {
                                 JSONObject candidate = (JSONObject) iterator.next();
                                 int candidateId = candidate.optInt("id");
                                 if (bestId < candidateId) {
                                    best = candidate;
                                    bestId = candidateId;
                                 }
                              }
                           }
                           if (best != null) {
                              np.audioLineSwitched = true;
                              np.logOverlay().info("audio  ✖ " + audioId + " 仅有 " + authority
                                      + " 一条线路 → 换 " + best.optInt("id"));
                              np.switchAudio(best.optInt("id"));
                              audioSwitched = true;
                           }
                        }
                     }
                  }
               }
               if (audioSwitched) return;
            }

            // Final recovery for network errors after the first frame: reconnect while
            // reconnectCount is below maxReconnects and a play URL exists.
            if (np.firstFrameRendered && NativePlayerActivity.isNetworkError(np, error)
                    && np.reconnectCount < np.maxReconnects && (np.lastPlayUrl.length() > 0)) {
               np.reconnect(error.getErrorCodeName()); return;
            }

            // Picks one of three overlay texts by the first-frame and fallback flags, describing
            // why no recovery ran.
            if (np.firstFrameRendered) {
               np.logOverlay().error("⚠ 已出首帧，重连次数已用尽");
            } else if (!np.fallbackArmed) {
               np.logOverlay().error("⚠ 回退未就绪");
            } else {
               np.logOverlay().error("⚠ 回退超时 (15s)");
            }
            // A null error message is shown as an empty string in the formatted error.
            String err = np.getString(R.string.player_error_playback, error.getMessage() != null ? error.getMessage() : "");
            np.showPlaybackError(err);
            break;
         }
      }
      } catch (Throwable thrown) {
         // Anything thrown by the handlers is rethrown as it is, neither swallowed nor wrapped;
         // the throw keyword only satisfies flow analysis, since sneakyThrow never returns.
         throw sneakyThrow(thrown);
      }
   }

    @Override
    public  void onAvailableCommandsChanged(Player.Commands periodInfo) {
      int i = this.mode;
   }

    @Override
    public  void onRepeatModeChanged(int repeatMode) {
      int i = this.mode;
   }

    @Override
    public  void onMediaMetadataChanged(MediaMetadata mediaItem) {
      int i = this.mode;
   }

    /**
     * Native mode only, and only for reason 1 (a seek). Records that a seek happened and takes a
     * snapshot of the player. When reporting is on and a frame has been shown, it sends an
     * immediate progress report if the reporter's heartbeat task exists.
     */
    @Override
    public  void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
      int i = this.mode;
      switch (i) {
         case 0:
            return;
         default:
            ExoPlayer exoPlayer2 = this.player;
            NativePlayerActivity nativePlayerActivity = (NativePlayerActivity)this.activity;
            if (exoPlayer2 != nativePlayerActivity.player || nativePlayerActivity.releasing || ((NativePlayerActivity)this.activity).destroyed) {
               return;
            }
            if (reason != 1) {
               return;
            }
            ((NativePlayerActivity)this.activity).seeked = true;
            NativePlayerActivity activity = (NativePlayerActivity)this.activity;
            ExoPlayer player = this.player;
            activity.seekSnapshot = NativePlayerActivity.snapshotOf(player);
            NativePlayerActivity activity2 = (NativePlayerActivity)this.activity;
            if (!activity2.reportingDisabled && activity2.firstFrameRendered) {
               PlaybackReporter reporter = activity2.playbackReporter();
               if (reporter.heartbeatTask == null) {
                  return;
               }

               // The reported state is 3 when stateSupplier yields true and 2 otherwise; each seek
               // report passes true as the second argument.
               reporter.reportProgress(((Boolean)reporter.stateSupplier.get()).booleanValue() ? 3 : 2, true);
               return;
            }

            break;
      }

   }

    @Override
    public  void onPlaybackSuppressionReasonChanged(int reason) {
      int i = this.mode;
   }

    @Override
    public  void onShuffleModeEnabledChanged(boolean enabled) {
      int i = this.mode;
   }

    /**
     * Native mode only: forwards track changes of the current player to onTracksUpdated.
     */
    @Override
    public  void onTracksChanged(Tracks tracks) {
        switch (mode) {
         case 0:
            return;
         default:
            ExoPlayer exoPlayer2 = this.player;
            NativePlayerActivity nativePlayerActivity = (NativePlayerActivity)this.activity;
            if (exoPlayer2 != nativePlayerActivity.player || nativePlayerActivity.releasing || ((NativePlayerActivity)this.activity).destroyed) {
               return;
            }

            ((NativePlayerActivity)this.activity).onTracksUpdated(this.player);
      }
   }

    /**
     * Native mode only. Marks the first frame, disarms the fallback and resets the stall count. It
     * then re-applies disabled video, shows one-time hints and banners, logs the stream details
     * and restores full volume.
     */
    @Override
    public  void onRenderedFirstFrame() {
      switch (this.mode) {
         case 0:
            return;
         default:
            ExoPlayer exoPlayer2 = this.player;
            NativePlayerActivity h3 = (NativePlayerActivity)this.activity;
            if (exoPlayer2 != h3.player || h3.releasing) {
               return;
            }

            if (h3.destroyed) {
               return;
            }

            // Cancelling the timeout first keeps the first-frame timeout from firing after a frame
            // has arrived.
            h3.cancelFirstFrameTimeout();
            h3.firstFrameRendered = true;
            // Track type 2 is disabled again through new TrackSelectionParameters built from the
            // current ones, so all other selection settings are kept.
            if (h3.videoTrackDisabled) {
               ExoPlayer ep = h3.player;
               if (ep != null) {
                  // Build a new parameter set with track type 2 toggled and apply it as a whole
                  TrackSelectionParameters cur = ep.getTrackSelectionParameters();
                  TrackSelectionParameters.Builder ob = cur.buildUpon();
                  ob.setTrackTypeDisabled(2, h3.videoTrackDisabled);
                  ep.setTrackSelectionParameters(ob.build());
               }
            }
            // With the fallback disarmed and a frame rendered, later errors skip the
            // pre-first-frame fallback and the 1003 release path.
            h3.fallbackArmed = false;
            h3.stallCount = 0;
            // The audio compatibility hint shows at most once. It needs compat mode off, the hint
            // never shown, and Build.HARDWARE or Build.DEVICE containing the codename checked
            // below. The shown flag is saved before the banner, so it stays set even if no banner
            // exists.
            boolean compat = AppPrefs.getBoolPref("audio_compat_mode", false);
            if (!compat && !AppPrefs.getBoolPref("audio_compat_hint_shown", false)) {
                List codenames = ListUtils.listOf(new String[]{Build.HARDWARE, Build.DEVICE});
                if (!codenames.isEmpty()) {
                    boolean matched = false;
                    Iterator iterator = codenames.iterator();
                    while (iterator.hasNext()) {
                        String codename = (String) iterator.next();
                        // A null build value becomes an empty string, which never matches.
                        if (codename == null) {
                            codename = "";
                        }
                        if (StringUtils2.contains(codename, "rtd299", true)) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        AppPrefs.putBoolPref("audio_compat_hint_shown", true);
                        h3.ensureHintBanner();
                        BannerView banner = h3.hintBanner;
                        if (banner != null) {
                            String hint = h3.getString(R.string.player_audio_compat_hint);
                            BannerView.showNow(banner, hint, 6000L, 4);
                        }
                    }
                }
            }

            // If the player is buffering again by the time the first frame arrives, the buffering
            // indicator is shown.
            ExoPlayer exoPlayer22 = ((NativePlayerActivity)this.activity).player;
            if (exoPlayer22 != null && exoPlayer22.getPlaybackState() == 2) {
               ((NativePlayerActivity)this.activity).showBuffering();
            }

            StreamInfo info = ((NativePlayerActivity)this.activity).streamInfo;
            String quality = (info != null ? BiliUtil.formatQualityLabel(info) : null);
            if (quality == null) {
               quality = "";
            }

            // The codec label keeps only the part before the first '.'; for example, avc1.640032
            // becomes avc1.
            String codec = "";
            if (info != null && info.codecs != null) {
               codec = StringUtils2.substringBefore(info.codecs, ".");
            }

            String decoderLabel = "";
            String decoder = ((NativePlayerActivity)this.activity).decoderName;
            if (decoder != null) {
                // Names starting with ffmpeg are labelled SW-FFmpeg. Names containing android,
                // google, goldfish or emulator are labelled SW, and all others HW. For example,
                // c2.android.avc.decoder is labelled SW.
                boolean ff = StringUtils3.startsWith(decoder, "ffmpeg", true);
                boolean software = ff
                        || StringUtils2.contains(decoder, "android", true)
                        || StringUtils2.contains(decoder, "google", true)
                        || StringUtils2.contains(decoder, "goldfish", true)
                        || StringUtils2.contains(decoder, "emulator", true);
                decoderLabel = decoder + " (" + (ff ? "SW-FFmpeg" : software ? "SW" : "HW") + ")";
            }
            ((NativePlayerActivity)this.activity).logOverlay().info("player  ▶ 首帧渲染  " + quality + " " + codec + "  " + decoderLabel);
            ((NativePlayerActivity)this.activity).updateInfoPanel();

            NativePlayerActivity h32 = (NativePlayerActivity)this.activity;
            // Shows the quality fallback banner once, when the delivered quality is below the
            // preferred one even though the preferred one is listed as available and the banner is
            // not suppressed. Example: preferred 80, delivered 64, with 80 available, shows it.
            boolean qualityFallback = false;
            if (info != null) {
               int preferred = h32.preferredQuality;
               if (info.quality < preferred && !h32.qualityBannerShown
                       && !h32.qualityBannerSuppressed
                       && info.availableQualities.contains(preferred)) {
                  qualityFallback = true;
               }
            }

            if (qualityFallback) {
               h32.qualityBannerShown = true;
               String message = h32.getString(R.string.player_banner_quality_fallback, quality);
               h32.showQualityBanner(message);
            } else if (h32.bannerPending) {
               View view = h32.hintBanner;
               if (view != null) {
                  view.setVisibility(View.GONE);
               }
            }

            NativePlayerActivity h7 = (NativePlayerActivity)this.activity;
            // After each first frame the pending flag is cleared and the fallback reason goes back
            // to GENERIC.
            h7.bannerPending = false;
            h7.fallbackReason = FallbackReason.GENERIC;
            // The resume countdown banner goes into a FrameLayout. That is the player view's
            // parent if it is one, else the first child of the content view if it is one, else the
            // content view itself.
            if (h7.resumeHintPending) {
               h7.resumeHintPending = false;
               View playerView = h7.playerView;
               ViewParent parent = playerView != null ? playerView.getParent() : null;
               ViewGroup group = parent instanceof FrameLayout ? (FrameLayout) parent : null;
               if (group == null) {
                  ViewGroup content = (FrameLayout) h7.findViewById(android.R.id.content);
                  View childAt = content != null ? content.getChildAt(0) : null;
                  group = childAt instanceof FrameLayout ? (FrameLayout) childAt : null;
                  if (group == null) {
                     group = (FrameLayout) h7.findViewById(android.R.id.content);
                  }
               }
               if (group != null) {
                  // The banner is created and added only once, then reused on later first frames.
                  if (h7.resumeBanner == null) {
                     h7.resumeBanner = new BannerView(h7);
                     group.addView(h7.resumeBanner, h7.bannerParams());
                  }
                  h7.resumeHintShowing = true;
                  // The countdown starts at 3, and resumeCountdownTask is posted after 1000 ms to
                  // carry it on.
                  h7.resumeCountdown = 3;
                  BannerView resumeBanner = h7.resumeBanner;
                  if (resumeBanner != null) {
                     String countdown = h7.getString(R.string.player_resume_hint_countdown, Integer.valueOf(3));
                     resumeBanner.showPersistent(countdown);
                  }
                  h7.mainHandler.postDelayed(h7.resumeCountdownTask, 1000L);
               }
            }
            NativePlayerActivity h12 = (NativePlayerActivity)this.activity;
            // Unless the user set a custom volume, any running volume ramp is cancelled and the
            // volume set to 1. This also lifts the 0 volume set at STATE_READY while the fallback
            // was armed.
            if (!h12.customVolume) {
               PlayerTask3 rampTask = h12.volumeRampTask;
               if (rampTask != null) {
                  h12.mainHandler.removeCallbacks(rampTask);
               }
               h12.volumeRampTask = null;
               ExoPlayer exoPlayer5 = h12.player;
               if (exoPlayer5 != null) {
                  exoPlayer5.setVolume(1f);
               }
            }
            return;
      }

   }

    @Override
    public  void onSkipSilenceEnabledChanged(boolean skipSilence) {
      int i = this.mode;
   }

    @Override
    public  void onTrackSelectionParametersChanged(TrackSelectionParameters params) {
      int i = this.mode;
   }

    @Override
    public  void onCues(List<Cue> cues) {
      int i = this.mode;
   }

    @Override
    public  void onPlayerStateChanged(boolean enabled, int reason) {
      int i = this.mode;
   }

    /**
     * Live mode updates keep-screen-on and the state monitor without checking whether this is the
     * current player. Native mode also syncs the UI, tells the audio bridge whether it is playing,
     * and resumes or pauses progress reporting.
     */
    @Override
    public  void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
      switch (mode) {
         case 0: {
            LivePlayerActivity lp = (LivePlayerActivity)this.activity;
            lp.updateKeepScreenOn();
            ExoPlayer livePlayer = lp.player;
            if (livePlayer != null) {
               lp.stateMonitor.update(livePlayer);
            }
            break;
         }
         default: {
            NativePlayerActivity h2 = (NativePlayerActivity)this.activity;
            if (this.player != h2.player || h2.releasing || ((NativePlayerActivity)this.activity).destroyed) {
               return;
            }

            ((NativePlayerActivity)this.activity).syncPlayerUi();
            NativePlayerActivity h = (NativePlayerActivity)this.activity;
            ExoPlayer current = h.player;
            if (current != null) {
               h.stateMonitor.update(current);
            }
            NativePlayerActivity v02 = (NativePlayerActivity)this.activity;
            // The bridge's playing flag is set before the task is posted to its handler; kind 3
            // follows a pause and kind 2 a play.
            if (!playWhenReady) {
               AudioBridge audioBridge = v02.audioBridge;
               if (audioBridge != null) {
                  audioBridge.playing = false;
                  audioBridge.handler.post(new AudioBridgeTask(audioBridge, 3));
               }
            } else {
               AudioBridge audioBridge2 = v02.audioBridge;
               if (audioBridge2 != null) {
                  audioBridge2.playing = true;
                  audioBridge2.handler.post(new AudioBridgeTask(audioBridge2, 2));
               }
            }
            NativePlayerActivity v03 = (NativePlayerActivity)this.activity;
            // With reporting disabled, play and pause leave the reporter untouched.
            if (!v03.reportingDisabled) {
               if (playWhenReady) {
                  v03.playbackReporter().resume();
               } else {
                  // On pause, a report is sent before the heartbeat stops; not the pause at the end,
                  // which would overwrite the end's report (-1) with the end position.
                  if (!v03.completionHandled) {
                     PlaybackReporter.reportProgressWithMode(v03.playbackReporter(), 0, 3);
                  }
                  ((NativePlayerActivity)this.activity).playbackReporter().pauseTimer();
               }
            }
         }
      }
   }

    @Override
    public  void onVideoSizeChanged(VideoSize videoSize) {
      int i = this.mode;
   }

    @Override
    public  void onVolumeChanged(float volume) {
      int i = this.mode;
   }

    @Override
    public  void onTimelineChanged(Timeline timeline, int reason) {
      int i = this.mode;
   }

    @Override
    public  void onDeviceInfoChanged(DeviceInfo deviceInfo) {
      int i = this.mode;
   }

    /**
     * States are 2 buffering, 3 ready and 4 ended. In live mode, buffering drives stall counting,
     * line rotation and a stall watchdog. Ready clears the watchdog and may snap to the live edge,
     * and ended tries recoverLiveStream. In native mode, ready sets duration and progress bounds
     * and ended runs the completion action. Both modes finish by updating the state monitor.
     */
    @Override
    public  void onPlaybackStateChanged(int state) {
      switch (mode) {
         case 0: {
            ExoPlayer exoPlayer24 = this.player;
            LivePlayerActivity lp = (LivePlayerActivity)this.activity;
            if (exoPlayer24 != lp.player || lp.finished) {
               return;
            }
            lp.updateKeepScreenOn();
            if (state == 2) {
               View loading = lp.loadingSpinner;
               if (loading != null) {
                  loading.setVisibility(View.VISIBLE);
               }
               // Frequent-stall rotation counts a stall only when no line is locked, no first
               // frame is awaited and more than one line exists.
               Set tried = lp.failedLines;
               int maxRetries = lp.lineFailureThreshold;
               long stallWindowMs = lp.lineRoundPauseMs;
               ArrayList lineList = lp.lines;
               ArrayDeque recentStalls = lp.recentStalls;
               boolean switched = false;
               if (!lp.lineLocked && !lp.awaitingFirstFrame && lineList.size() > 1) {
                  long now = System.currentTimeMillis();
                  long graceUntil = lp.snapGraceUntil;
                  boolean inGrace = false;
                  // The first buffering event consumes any set grace deadline. The stall history
                  // is cleared either way, and the stall is ignored if it falls within the
                  // deadline.
                  if (graceUntil > 0L) {
                     // A stall right after snapping to the live edge is not counted
                     inGrace = now <= graceUntil;
                     lp.snapGraceUntil = 0L;
                     recentStalls.clear();
                     lp.lastStallTime = 0L;
                  }
                  // Stalls less than autoReconnectMinIntervalMs after the last recorded one are
                  // not recorded at all.
                  if (!inGrace && now - lp.lastStallTime >= lp.autoReconnectMinIntervalMs) {
                     lp.lastStallTime = now;
                     // Drop stalls older than the window
                     while (!recentStalls.isEmpty()) {
                        if (recentStalls.isEmpty()) throw new NoSuchElementException("ArrayDeque is empty.");
                        // Drops stall times older than stallWindowMs from the front; the deque
                        // stays oldest-first because times are only appended.
                        if (now - ((Number) recentStalls.peekFirst()).longValue() <= stallWindowMs) break;
                        recentStalls.removeFirst();
                     }
                     recentStalls.addLast(now);
                     // The line switches when the stalls inside the window reach
                     // lineFailureThreshold. Example: threshold 3, window 60 000 ms, stalls at 0,
                     // 20 000 and 50 000 ms are all still inside, so the third one triggers a
                     // switch.
                     if (recentStalls.size() >= maxRetries) {
                        // Once autoReconnectResetMs has passed since the last switch, the switch
                        // budget and the set of tried lines are reset.
                        if (now - lp.lastReconnectTime > lp.autoReconnectResetMs) {
                           lp.rebufferSwitchCount = 0;
                           tried.clear();
                        }
                        // At most lines.size() - 1 switches are made per budget, so with four
                        // lines the fourth attempt only logs that the budget is exhausted.
                        if (lp.rebufferSwitchCount >= lineList.size() - 1) {
                           Log.w("LivePlayer", "rebuffer line switch budget exhausted in " + stallWindowMs + "ms window");
                        } else {
                           tried.add(lp.currentLineIndex);
                           Integer index = lp.pickNextLine(true);
                           if (index != null) {
                              int intValue = index;
                              lp.rebufferSwitchCount++;
                              lp.lastReconnectTime = now;
                              // The stall history is cleared and the watchdog cancelled for the
                              // new line; the watchdog is not re-posted after a switch.
                              recentStalls.clear();
                              lp.mainHandler.removeCallbacks(lp.stallWatchdog);
                              Log.w("LivePlayer", "Frequent live rebuffer (" + maxRetries + "x/" + stallWindowMs + "ms), switching line " + lp.currentLineIndex + " -> " + intValue + " (" + ((LiveLine) lineList.get(intValue)).host + ") [#" + lp.rebufferSwitchCount + "/" + (lineList.size() - 1) + "]");
                              lp.logOverlay().info("line  频繁卡顿 → 换线 " + (lp.currentLineIndex + 1) + " → " + (intValue + 1));
                              LivePlayerActivity.loadStream(lp, null, index, 1);
                              switched = true;
                           }
                        }
                     }
                  }
               }
               // Without a switch, the stall watchdog is re-armed for autoReconnectMaxMs; removing
               // it first keeps a single pending instance.
               if (!switched) {
                  lp.mainHandler.removeCallbacks(lp.stallWatchdog);
                  lp.mainHandler.postDelayed(lp.stallWatchdog, lp.autoReconnectMaxMs);
               }
            } else if (state == 3) {
               // Ready cancels the watchdog and ends the first-frame wait, which turns stall
               // rotation back on.
               lp.mainHandler.removeCallbacks(lp.stallWatchdog);
               lp.awaitingFirstFrame = false;
               View loading = lp.loadingSpinner;
               if (loading != null) {
                  loading.setVisibility(View.GONE);
               }
               // The danmaku sync ticker is removed and then posted, so only one instance is
               // queued.
               if (lp.danmakuSync) {
                  lp.mainHandler.removeCallbacks(lp.syncTicker);
                  lp.mainHandler.post(lp.syncTicker);
               }
               // Snap-to-live runs once per flag. It seeks a live item to its default position and
               // opens a 2000 ms grace window, so the buffering this seek causes is not counted as
               // a stall.
               if (lp.snapToLiveOnStart) {
                  lp.snapToLiveOnStart = false;
                  if (this.player.isCurrentMediaItemLive()) {
                     ExoPlayer livePlayer = this.player;
                     long liveOffset = livePlayer.getCurrentLiveOffset();
                     lp.snapGraceUntil = System.currentTimeMillis() + 2000;
                     lp.recentStalls.clear();
                     ExoPlayer seekPlayer = this.player;
                     seekPlayer.seekTo(seekPlayer.getCurrentMediaItemIndex(), -9223372036854775807L);
                     Log.w("LivePlayer", "Snapped to live edge on start (was liveOffset=" + liveOffset + "ms)");
                  }
               }
            } else if (state == 4) {
               // Ended cancels the watchdog; the toast appears only when recoverLiveStream
               // declines to recover.
               lp.mainHandler.removeCallbacks(lp.stallWatchdog);
               if (!lp.recoverLiveStream("state-ended")) {
                  Toast.makeText(lp, lp.getString(R.string.live_player_stream_ended), Toast.LENGTH_LONG).show();
               }
            }
            ExoPlayer livePlayer = lp.player;
            if (livePlayer != null) {
               lp.stateMonitor.update(livePlayer);
            }
            return;
         }
         default: {
            ExoPlayer exoPlayer27 = this.player;
            NativePlayerActivity h = (NativePlayerActivity)this.activity;
            if (exoPlayer27 != h.player || h.releasing || h.destroyed) {
               return;
            }
            h.syncPlayerUi();

            if (state == 2) {
               h.logOverlay().info("player  缓冲中...");
               h.showBuffering();
            } else if (state == 3) {
               h.hideBuffering();
               h.stallCount = 0;
               ExoPlayer current = h.player;
               // If the player reports C.TIME_UNSET or a non-positive duration, the duration is
               // videoInfo's duration in seconds times 1000, or 0 with no info; for example, 240
               // gives 240 000 ms.
               long durationMs = current != null ? current.getDuration() : -9223372036854775807L;
               if (durationMs == -9223372036854775807L || durationMs <= 0) {
                  VideoInfo detail = h.videoInfo;
                  durationMs = (detail != null ? detail.duration : 0L) * 1000L;
               }
               h.durationMs = durationMs;
               h.logOverlay().info("player  STATE_READY  duration=" + h.durationMs + "ms");
               // Ready before the first frame with the fallback armed mutes audio, cancels the
               // first-frame timeout and posts readyMuteTask after 3000 ms. The first-frame
               // handler sets volume back to 1 unless a custom volume is set.
               if (!h.firstFrameRendered && h.fallbackArmed) {
                  ExoPlayer mutePlayer = h.player;
                  if (mutePlayer != null) {
                     mutePlayer.setVolume(0f);
                  }
                  h.cancelFirstFrameTimeout();
                  PlayerTask3 readyTask = new PlayerTask3(h, 22);
                  h.readyMuteTask = readyTask;
                  h.mainHandler.postDelayed(readyTask, 3000L);
               }
               ProgressBar h8 = h.progressBar;
               if (h8 != null) {
                  // Progress maximums take the duration cast to int with a floor of 1, so a zero
                  // duration still gives a usable bar.
                  int max = (int) h.durationMs;
                  h8.setMax(max < 1 ? 1 : max);
               }
               ProgressBar h9 = h.miniProgressBar;
               if (h9 != null) {
                  int max2 = (int) h.durationMs;
                  h9.setMax(max2 >= 1 ? max2 : 1);
               }
               ExoPlayer exoPlayer28 = h.player;
               // The position update and the three ready hooks run on every ready transition, not
               // only the first.
               h.updatePosition(exoPlayer28 != null ? exoPlayer28.getCurrentPosition() : 0L);
               h.onReadyRestore();
               h.onReadyTracks();
               h.onReadyUi();
            } else if (state == 4) {
               h.hideBuffering();
               // completionHandled stops the same end from being handled twice; only the loop
               // action below clears it again.
               if (!h.releasing && !h.isFinishing() && !h.isDestroyed() && !h.completionHandled) {
                  h.completionHandled = true;
                  InteractiveChoiceController choiceController = h.interactiveController;
                  // While an interactive choice overlay is shown, the end is marked handled but no
                  // completion action runs.
                  if (choiceController == null || !choiceController.overlayShown) {
                     h.saveWatchProgress();
                     h.clearResumeState();
                     // Action 6 loops: seek to 0, reset and play again. It then clears
                     // completionHandled, the ratios, the segment index and the fired events, so
                     // the next end is handled anew.
                     if (AppPrefs.playbackCompletionAction() == 6) {
                        ExoPlayer loopPlayer = h.player;
                        if (loopPlayer != null) {
                           loopPlayer.seekTo(0L);
                        }
                        h.resetForLoop();
                        ExoPlayer restartPlayer = h.player;
                        if (restartPlayer != null) {
                           restartPlayer.play();
                        }
                        h.completionHandled = false;
                        h.setPlayedRatio(0.0);
                        h.setBufferedRatio(0.0);
                        h.setSegmentIndex(0);
                        h.firedEvents.clear();
                     } else if (h.playlistMode) {
                        h.playNextInPlaylist();
                     } else {
                        int autoPlay = AppPrefs.playbackCompletionAction();
                        // Completion actions from the preference: 1 exits the player, 2 plays the
                        // next episode, 3 uses or fetches the prefetched next item, 4 requests the
                        // same video and part again, and 5 plays the next piece while remembering
                        // where to return. Any other value, or action 2 with no next episode,
                        // reaches the default below.
                        if (autoPlay == 1) {
                           h.stopPlayback();
                           h.dismissOverlays();
                           h.exitPlayer();
                        } else {
                           autoPlayNext: {
                              if (autoPlay == 2) {
                                 h.dismissOverlays();
                                 NextEpisodeInfo next = h.nextEpisode();
                                 if (next != null) {
                                    h.stopPlayback();
                                    Toast.makeText(h, h.getString(R.string.player_toast_autoplay, next.title), Toast.LENGTH_SHORT).show();
                                    h.playEpisode(next, false);
                                    break autoPlayNext;
                                 }
                              } else if (autoPlay == 3) {
                                 h.dismissOverlays();
                                 String videoId = h.bvid;
                                 long requestId = h.playRequestId;
                                 h.stopPlayback();
                                 // A prefetch for this video is played when ready. While it runs,
                                 // playback is deferred through playWhenPrefetched, and if it
                                 // failed, the no-next message is shown. Otherwise a background
                                 // lookup starts with the current request id.
                                 if (UtilsKt.areEqual(h.prefetchVideoId, videoId)) {
                                    NextEpisodeInfo prefetched = h.prefetchedNext;
                                    if (prefetched != null) {
                                       h.playPrefetched(prefetched);
                                       break autoPlayNext;
                                    }
                                    if (h.prefetching) {
                                       h.playWhenPrefetched = true;
                                       break autoPlayNext;
                                    }
                                    if (h.prefetchFailed) {
                                       h.showNoNextEpisode();
                                       break autoPlayNext;
                                    }
                                 }
                                 h.executor.execute(new BackgroundTask2(h, videoId, requestId, 3));
                                 break autoPlayNext;
                              } else if (autoPlay == 4) {
                                 h.dismissOverlays();
                                 String videoId = h.bvid;
                                 long partId = h.currentCid;
                                 // The source token comes from the launching intent and may be
                                 // null.
                                 String token = h.getIntent().getStringExtra("source_token");
                                 long requestId = h.playRequestId;
                                 h.stopPlayback();
                                 PlayUrlCache.request(token, videoId, partId, new PlaybackResultCallback(requestId, h, token));
                                 break autoPlayNext;
                              } else if (autoPlay == 5) {
                                 NextEpisodeInfo plannedNextPiece = h.nextEpisode();
                                 if (plannedNextPiece != null) {
                                    // The return point is recorded only on the first forward step,
                                    // so a chain of pieces returns to the video and part where it
                                    // began.
                                    if (h.returnVideoId == null) {
                                       h.returnVideoId = h.bvid;
                                       h.returnPartId = h.currentCid;
                                    }
                                    h.stopPlayback();
                                    Toast.makeText(h, h.getString(R.string.player_toast_autoplay, plannedNextPiece.title), Toast.LENGTH_SHORT).show();
                                    h.playEpisode(plannedNextPiece, true);
                                    break autoPlayNext;
                                 }
                                 // With no next piece, playback requests the remembered return
                                 // video, or the current one when none was remembered.
                                 String returnId = h.returnVideoId;
                                 String path2 = returnId == null ? h.bvid : returnId;
                                 long partId2 = returnId != null ? h.returnPartId : h.currentCid;
                                 String token2 = h.getIntent().getStringExtra("source_token");
                                 long requestId2 = h.playRequestId;
                                 h.stopPlayback();
                                 PlayUrlCache.request(token2, path2, partId2, new PlaybackResultCallback(requestId2, h, token2));
                                 break autoPlayNext;
                              }
                              // Default completion: pause, show the completion overlay and related
                              // items, then stop playback.
                              h.dismissOverlays();
                              ExoPlayer pausePlayer = h.player;
                              if (pausePlayer != null) {
                                 pausePlayer.pause();
                              }
                              h.showCompletionOverlay();
                              h.showRelated();
                              h.stopPlayback();
                           }
                        }
                     }
                  }
               }
            }

            // Screen state and monitor updates run on every native state change, including after
            // completion handling.
            h.syncScreenState();
            ExoPlayer current = h.player;
            if (current != null) {
               h.stateMonitor.update(current);
            }
            return;
         }
      }

   }

    @Override
    public  void onPlaybackParametersChanged(PlaybackParameters params) {
      int i = this.mode;
   }

    @Override
    public  void onIsLoadingChanged(boolean isLoading) {
      int i = this.mode;
   }

    @Override
    public  void onAudioAttributesChanged(AudioAttributes config) {
      int i = this.mode;
   }

    @Override
    public  void onSurfaceSizeChanged(int width, int height) {
      int i = this.mode;
   }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is unchecked and erased, so the caught throwable is thrown as it is. The
      // RuntimeException return type lets callers put throw before the call.
      throw (T) thrown;
   }
}
