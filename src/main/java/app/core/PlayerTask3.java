/*
 * Runs one of many small player actions on a NativePlayerActivity, picked by the taskId given at
 * construction, so one Runnable type can be posted for each job. Most branches call a single
 * activity method. Others read and reset shared activity fields such as seek state, key test
 * counters, overlay views and first-frame watchdog flags. Some branches schedule more work: the
 * watchdog posts a new instance with id 28 to rebuild the player, and the overlay branch ends by
 * scheduling a segment check. The id 18 branch blocks in a socket accept loop, so it ties up
 * whatever thread runs it.
 */
package app.core;

import android.view.Gravity;
import androidx.media3.exoplayer.ExoPlayer;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;
import java.net.ServerSocket;

/**
 * Both fields are final, so an instance always runs the same branch, and posting it again repeats
 * that action.
 */
public final class PlayerTask3 implements Runnable {
    /**
     * The activity whose fields and methods every branch works on.
     */
    public final NativePlayerActivity activity;
    /**
     * Selects the switch branch in run. Any id not listed, including a negative one, falls to the
     * default branch, which updates the info panel just like id 16.
     */
    public final int taskId;
    public PlayerTask3(NativePlayerActivity activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        int taskId = this.taskId;
        ViewGroup viewGroup = null;
        int bottomHeight = 0;
        switch (taskId) {
            // Ends a seek. It clears the seek delta and repeat count and sets both the target and
            // base positions to -1, then refreshes the controls.
            case 0:
                NativePlayerActivity activity = this.activity;
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                activity.endSeek();
                activity.seekActive = false;
                activity.seekDeltaMs = 0L;
                activity.seekRepeatCount = 0;
                activity.seekTargetPositionMs = -1L;
                activity.seekBasePositionMs = -1L;
                // Playback resumes only if it was not paused, had not ended and playerMode is not
                // 1, so a seek never restarts a video that was stopped before it.
                if (!activity.playbackPaused && !activity.playbackEnded && activity.playerMode != 1) {
                    activity.resumePlayback();
                }
                activity.refreshControls();
                break;
            case 1:
                NativePlayerActivity activity2 = this.activity;
                ExoPlayer exoPlayer2 = activity2.player;
                if (exoPlayer2 != null) {
                    // Restores full volume and then clears volumeRestoreTask, so the activity no
                    // longer holds this restore as pending.
                    exoPlayer2.setVolume(1.0f);
                }
                activity2.volumeRestoreTask = null;
                break;
            // Hides the bars by sliding them off screen. The top bar moves up by its own height
            // and the bottom bar moves down by its height, so a 120 px bar gets translation 120.
            case 2:
                NativePlayerActivity activity3 = this.activity;
                View view = activity3.topBar;
                if (view != null) {
                    view.setTranslationY(-view.getHeight());
                }
                View view2 = activity3.bottomBar;
                if (view2 != null) {
                    bottomHeight = view2.getHeight();
                }
                // The measured height is stored even when there is no bottom bar, in which case it
                // stays 0.
                activity3.bottomBarHeight = bottomHeight;
                View view3 = activity3.bottomBar;
                if (view3 != null) {
                    view3.setTranslationY(bottomHeight);
                }
                View view4 = activity3.controlsOverlay;
                if (view4 != null) {
                    view4.setVisibility(View.GONE);
                    break;
                }
                break;
            case 3:
                NativePlayerActivity activity4 = this.activity;
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                activity4.dismissOverlays();
                break;
            // Ids 4 and 5 run the same progress update.
            case 4:
                NativePlayerActivity activityForProgress = this.activity;
                WeakReference weakReferenceForProgress = NativePlayerActivity.instanceRef;
                activityForProgress.updateProgress();
                break;
            case 5:
                NativePlayerActivity activityForProgress2 = this.activity;
                WeakReference weakReferenceForProgress2 = NativePlayerActivity.instanceRef;
                activityForProgress2.updateProgress();
                break;
            case 6:
                NativePlayerActivity activity5 = this.activity;
                WeakReference weakReference3 = NativePlayerActivity.instanceRef;
                activity5.scheduleHideControls(900L);
                break;
            case 7:
                NativePlayerActivity activity6 = this.activity;
                View view5 = activity6.hintView;
                if (view5 != null) {
                    view5.setVisibility(View.GONE);
                }
                // restoreFocus runs even when neither hint view exists.
                View view6 = activity6.hintArrowView;
                if (view6 != null) {
                    view6.setVisibility(View.GONE);
                }
                activity6.restoreFocus();
                break;
            // Builds the segment label and skip button lazily. Each view is created only while its
            // activity field is null, so running this task again reuses the existing views. Both
            // views start as GONE.
            case 8:
                NativePlayerActivity activity7 = this.activity;
                SponsorBlockPlugin overlaySettings = activity7.segmentSettings;
                if (overlaySettings != null) {
                    int screenWidth = AppContextHolder.screenWidthPx;
                    // Throws rather than laying out at scale 0 when AppContextHolder.screenWidthPx
                    // has not been set.
                    if (screenWidth <= 0) {
                        throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
                    }
                    // Sizes scale linearly from a 960 px width. At 1920 px the scale is 2.0, so
                    // the label's 8 px side padding becomes 16 px and the button's corner radius
                    // becomes 40.
                    float scale = screenWidth / 960.0f;
                    View view7 = activity7.playerView;
                    ViewParent parent = view7 != null ? view7.getParent() : null;
                    if (parent instanceof FrameLayout) {
                        viewGroup = (FrameLayout) parent;
                    }
                    // When playerView has no FrameLayout parent, no views are built, but the
                    // overlay update and segment check below still run.
                    if (viewGroup != null) {
                        int screenHeight = activity7.getResources().getDisplayMetrics().heightPixels;
                        // The label is created only while config.showFullVideoLabel is set. It is
                        // attached to the same parent as the player view.
                        if (activity7.segmentLabel == null && overlaySettings.config.showFullVideoLabel) {
                            TextView label = new TextView(activity7);
                            label.setTextColor(-1275068417);
                            ViewUtils.setTextSize(12.0f, label);
                            GradientDrawable labelBackground = DrawableUtils.paddedBackground(label, (int) (8 * scale), (int) (4 * scale), (int) (8 * scale), (int) (4 * scale));
                            labelBackground.setColor(-1979711488);
                            labelBackground.setCornerRadius(4 * scale);
                            label.setBackground(labelBackground);
                            label.setVisibility(View.GONE);
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 8388693);
                            layoutParams.rightMargin = (int) (30 * scale);
                            layoutParams.bottomMargin = (int) (scale * 16);
                            viewGroup.addView(label, layoutParams);
                            activity7.segmentLabel = label;
                        }
                        if (activity7.skipButton == null) {
                            AppPrefs appPrefs = AppPrefs.INSTANCE;
                            int themeColor = AppPrefs.themeColor();
                            LinearLayout linearLayout = new LinearLayout(activity7);
                            linearLayout.setOrientation(0);
                            linearLayout.setGravity(Gravity.CENTER);
                            GradientDrawable skipBackground = UiHelper.paddedLayoutBackground(linearLayout, (int) (20 * scale), (int) (10 * scale), (int) (20 * scale), (int) (10 * scale));
                            DrawableUtils.setColorWithAlpha(themeColor, 230, Color.red(themeColor), Color.green(themeColor), skipBackground);
                            skipBackground.setCornerRadius(20 * scale);
                            linearLayout.setBackground(skipBackground);
                            linearLayout.setVisibility(View.GONE);
                            ImageView imageView = new ImageView(activity7);
                            imageView.setImageResource(android.R.drawable.ic_media_ff);
                            imageView.setColorFilter(-1);
                            imageView.setLayoutParams(new LinearLayout.LayoutParams((int) (18 * scale), (int) (scale * 18)));
                            linearLayout.addView(imageView);
                            TextView skipText = new TextView(activity7);
                            skipText.setText(activity7.getString(R.string.player_sponsor_skip));
                            skipText.setTextColor(-1);
                            ViewUtils.setTextSize(14.0f, skipText);
                            skipText.setTypeface(Typeface.DEFAULT_BOLD);
                            skipText.setPadding((int) (8 * scale), 0, 0, 0);
                            linearLayout.addView(skipText);
                            linearLayout.setClickable(true);
                            linearLayout.setOnClickListener(new PlayerClickListener(activity7, 1));
                            FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2, 49);
                            // The skip button's top edge sits two thirds of the way down the
                            // screen, for example 720 px on a 1080 px tall display.
                            layoutParams2.topMargin = (screenHeight * 2) / 3;
                            viewGroup.addView(linearLayout, layoutParams2);
                            activity7.skipButton = linearLayout;
                        }
                    }
                }
                // These two calls run on every pass, whether or not views were built and even when
                // segmentSettings is null.
                activity7.updateSegmentOverlay();
                activity7.scheduleSegmentCheck();
                break;
            case 9:
                NativePlayerActivity activity8 = this.activity;
                WeakReference weakReference4 = NativePlayerActivity.instanceRef;
                activity8.checkBuffering();
                break;
            case 10:
                // Ends the action cooldown window.
                this.activity.actionCooldown = false;
                break;
            case 11:
                NativePlayerActivity activity9 = this.activity;
                WeakReference weakReference5 = NativePlayerActivity.instanceRef;
                activity9.refreshDanmakuFilters();
                break;
            case 12:
                NativePlayerActivity activity10 = this.activity;
                WeakReference weakReference6 = NativePlayerActivity.instanceRef;
                activity10.dismissToast();
                break;
            case 13:
                NativePlayerActivity activity11 = this.activity;
                // The flag is read when the task runs, not when it was posted, so clearing
                // autoNextPending before then stops the next episode from starting.
                if (activity11.autoNextPending) {
                    activity11.playNextEpisode();
                    break;
                }
                break;
            case 14:
                NativePlayerActivity activity12 = this.activity;
                WeakReference weakReference7 = NativePlayerActivity.instanceRef;
                activity12.saveWatchProgress();
                break;
            case 15:
                NativePlayerActivity activity13 = this.activity;
                // Judges the key test. Fewer than 4 presses plus repeats, or a run shorter than
                // keyTestMinDurationMs, discards every counter and shows the too-short words while
                // the test waits for a new run.
                if (activity13.keyTestRunning) {
                    int pressCount = activity13.dpadPressCount + activity13.dpadRepeatCount;
                    long testDurationMs = activity13.keyTestLastMs - activity13.keyTestStartMs;
                    if (pressCount < 4 || testDurationMs < activity13.keyTestMinDurationMs) {
                        String string = activity13.getString(R.string.key_test_too_short);
                        UtilsKt.checkNotNullParam("getString(...)", string);
                        activity13.cancelKeyTest();
                        BannerView bannerView = activity13.hintBanner;
                        if (bannerView != null) {
                            bannerView.showPersistent(string);
                        }
                        activity13.dpadPressCount = 0;
                        activity13.dpadReleaseCount = 0;
                        activity13.dpadRepeatCount = 0;
                        activity13.dpadRepressCount = 0;
                        activity13.dpadDoubleCount = 0;
                        activity13.dpadMissCount = 0;
                        activity13.keyTestStartMs = 0L;
                        activity13.keyTestLastMs = 0L;
                        activity13.lastKeyTimeMs = 0L;
                        activity13.avgRepressIntervalMs = 0L;
                        activity13.autoRepeatCount = 0;
                        activity13.longPressSeen = false;
                        activity13.showKeyTestHint();
                    } else {
                        // Repress mode is chosen only when the run saw no auto-repeat events and
                        // no long press. It is stored as 2, and the standard mode is stored as 1.
                        boolean repressMode = activity13.autoRepeatCount == 0 && !activity13.longPressSeen;
                        AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                        AppPrefs.putIntPref("dpad_repress_mode", repressMode ? 2 : 1);
                        // A manually set debounce is never overwritten. Otherwise the average
                        // repress interval is scaled by 1.5 and passed to coerceInInt with bounds
                        // 250 and 600, so 300 ms becomes 450. With no measured interval, 250 is
                        // stored.
                        if (repressMode && !AppPrefs.getBoolPref("dpad_repress_debounce_manual", false)) {
                            long repressIntervalMs = activity13.avgRepressIntervalMs;
                            AppPrefs.putIntPref("dpad_repress_debounce_ms", repressIntervalMs > 0 ? UtilsKt.coerceInInt((int) (((float) repressIntervalMs) * 1.5f), 250, 600) : 250);
                        }
                        // By the time applyKeySettings and cancelKeyTest run, the test is marked
                        // finished and the new prefs are already written.
                        activity13.keyTestRunning = false;
                        activity13.applyKeySettings();
                        activity13.cancelKeyTest();
                        BannerView bannerView2 = activity13.hintBanner;
                        if (bannerView2 != null) {
                            String message;
                            if (repressMode) {
                                // The debounce is read back through AppPrefs, so the message shows
                                // the stored value, including a manual one.
                                message = activity13.getString(R.string.key_test_result_repress, Integer.valueOf(AppPrefs.dpadRepressDebounceMs()));
                            } else {
                                message = activity13.getString(R.string.key_test_result_standard);
                            }
                            UtilsKt.checkNotNull(message);
                            BannerView.showNow(bannerView2, message, 5000L, 4);
                        }
                    }
                }
                break;
            case 16:
                NativePlayerActivity activity14 = this.activity;
                WeakReference weakReference8 = NativePlayerActivity.instanceRef;
                activity14.updateInfoPanel();
                break;
            case 17:
                NativePlayerActivity activity15 = this.activity;
                int heldKey = activity15.heldKeyCode;
                // A value of -1 means no key is held, so the task does nothing.
                if (heldKey != -1) {
                    // longPressHandled is set before dispatch, even when the bound action is 9 and
                    // nothing else happens.
                    activity15.longPressHandled = true;
                    AppPrefs appPrefs3 = AppPrefs.INSTANCE;
                    int keyAction = AppPrefs.keyBinding(heldKey, true);
                    // Action 8 (long press: speed) holds double speed and action 9 does nothing. Every other action
                    // goes to performKeyAction.
                    if (keyAction == 8) {
                        activity15.startSpeedHold();
                        break;
                    } else if (keyAction != 9) {
                        activity15.performKeyAction(keyAction, false);
                        break;
                    }
                }
                break;
            case 18:
                // Runs a blocking accept loop. Each accepted connection gets its own
                // DanmakuQrClient thread running WorkerTask mode 20, so handling one client does
                // not delay the next accept.
                NativePlayerActivity activity16 = this.activity;
                WeakReference weakReference9 = NativePlayerActivity.instanceRef;
                try {
                    ServerSocket serverSocket = new ServerSocket(9531);
                    // The socket is kept on the activity so other activity code can reach it while
                    // this loop waits in accept.
                    activity16.danmakuQrServer = serverSocket;
                    // With this timeout, accept throws after 300000 ms without a connection. The
                    // catch below handles that like any other accept failure.
                    serverSocket.setSoTimeout(300000);
                    // The flag is checked only between accepts, so stopping takes effect once
                    // accept returns or throws. While the flag stays true, accept errors are
                    // ignored and accept is retried.
                    while (activity16.danmakuQrServerRunning) {
                        try {
                            new Thread(new WorkerTask(serverSocket.accept(), activity16, 20), "DanmakuQrClient").start();
                        } catch (Exception e) {
                            if (!activity16.danmakuQrServerRunning) {
                                break;
                            }
                        }
                    }
                    break;
                } catch (Exception e2) {
                    Log.w("NativePlayer", "Danmaku QR server error", e2);
                    break;
                }
            case 19:
                NativePlayerActivity activity17 = this.activity;
                WeakReference weakReference10 = NativePlayerActivity.instanceRef;
                activity17.hideControls();
                break;
            case 20:
                NativePlayerActivity activity18 = this.activity;
                WeakReference weakReference11 = NativePlayerActivity.instanceRef;
                activity18.saveResumePosition();
                activity18.releasePlayer();
                break;
            case 21:
                NativePlayerActivity activity19 = this.activity;
                if (activity19.pendingSource != null) {
                    activity19.retryPendingSource();
                    break;
                }
                break;
            case 22:
                // Watchdog fallback. It acts only while no first frame has rendered, the fallback
                // is armed and fallbackDeadline has not passed.
                NativePlayerActivity activity20 = this.activity;
                if (!activity20.firstFrameRendered && activity20.fallbackArmed && System.currentTimeMillis() < activity20.fallbackDeadline) {
                    activity20.logOverlay().error("watchdog  STATE_READY but no first frame in 3s, triggering fallback");
                    // Switches to the CODEC decoder and releases the player. It clears
                    // firstFrameRendered so the next player is checked afresh, then posts id 28 to
                    // call initPlayer 300 ms later.
                    activity20.decoderKind = DecoderKind.CODEC;
                    activity20.releasePlayer();
                    activity20.firstFrameRendered = false;
                    activity20.mainHandler.postDelayed(new PlayerTask3(activity20, 28), 300L);
                }
                break;
            case 23:
                NativePlayerActivity activity21 = this.activity;
                WeakReference weakReference12 = NativePlayerActivity.instanceRef;
                String string2 = activity21.getString(R.string.player_error_fetch_url);
                UtilsKt.checkNotNullParam("getString(...)", string2);
                activity21.showError(string2);
                break;
            case 24:
                NativePlayerActivity activity22 = this.activity;
                WeakReference weakReference13 = NativePlayerActivity.instanceRef;
                // Loads the DASH manifest served on the loopback address at LocalProxy.port, then
                // marks the dash server active.
                NativePlayerActivity.loadStream(activity22, StringUtil.joinWithInt(LocalProxy.port, "http://127.0.0.1:", "/video.mpd"), true, null, 0L, null, false, 0L, 112);
                activity22.dashServer().markActive();
                break;
            case 25:
                NativePlayerActivity activity23 = this.activity;
                WeakReference weakReference14 = NativePlayerActivity.instanceRef;
                activity23.initPlayer();
                break;
            case 26:
                NativePlayerActivity activity24 = this.activity;
                WeakReference weakReference15 = NativePlayerActivity.instanceRef;
                activity24.initPlayer();
                break;
            case 27:
                NativePlayerActivity activity25 = this.activity;
                WeakReference weakReference16 = NativePlayerActivity.instanceRef;
                activity25.initPlayer();
                break;
            case 28:
                NativePlayerActivity activity26 = this.activity;
                WeakReference weakReference17 = NativePlayerActivity.instanceRef;
                activity26.initPlayer();
                break;
            default:
                NativePlayerActivity activity27 = this.activity;
                WeakReference weakReference18 = NativePlayerActivity.instanceRef;
                activity27.updateInfoPanel();
                break;
        }
    }
}
