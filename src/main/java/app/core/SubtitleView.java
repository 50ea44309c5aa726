/*
 * Shows the subtitle line for the current playback time on a TextView and fades it in or out.
 * fetchLyrics records the chosen part and hands loading to a background task on the executor.
 * onProgress is then fed playback positions: it walks the lines forward through lineIndex and
 * switches text and visibility either at once through applyVisibility or through animateAlpha's
 * 400 ms fade. applyStyle derives the text and background colors from preferences, scaled by the
 * current alpha.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Renders subtitles for the current video part on the given TextView and drives the
 * show/hide fade animation.
 */
public final class SubtitleView {

    public final ExecutorService bgExecutor;
    public final TextView textView;
    public final int colorMode; // 0 uses the primary subtitle color settings, anything else the secondary ones
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Per-part subtitle data; fetchLyrics looks up a part by index here, and the list starts
     * empty.
     */
    public Object tracks = Collections.emptyList();
    public List lines = Collections.emptyList();
    /**
     * Cursor into lines that onProgress only ever advances, never moves back.
     */
    public int lineIndex = 0;
    public int selectedIndex = -1;
    public boolean visible = false;
    public boolean released = false;
    /**
     * Current fade level from 0 to 1, which applyStyle multiplies into both the text and the
     * background alpha.
     */
    public float alpha = 1f;
    public android.animation.ValueAnimator fadeAnimator;

    public SubtitleView(ExecutorService bgExecutor, TextView textView, int colorMode) {
        this.bgExecutor = bgExecutor;
        this.textView = textView;
        this.colorMode = colorMode;
    }

    public final void applyStyle() {
        TextView view = this.textView;
        if (view == null) {
            return;
        }
        int[] colors = AppPrefs.subtitleColorValues;
        int colorOpt;
        if (colorMode == 0) {
            colorOpt = AppPrefs.getIntPref(AppPrefs.subtitleColorKey, 0);
        } else {
            colorOpt = AppPrefs.getIntPref(AppPrefs.subtitleColor2Key, 0);
        }
        // Clamps the stored choice into the palette range, so an out-of-range preference picks the
        // nearest end.
        int colorIndex = UtilsKt.coerceInInt(colorOpt, 0, colors.length - 1);
        double opacity;
        if (colorMode == 0) {
            opacity = AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacityKey);
        } else {
            opacity = AppPrefs.getDoublePref(0.6d, AppPrefs.subtitleBgOpacity2Key);
        }
        double bgOpacity = UtilsKt.coerceInDouble(opacity, 0.1d, 1.0d);
        // Keeps the palette's RGB and replaces its alpha byte; alpha 0.5 gives round(127.5) = 128,
        // that is 0x80.
        int a = Math.round(255 * this.alpha);
        view.setTextColor((colors[colorIndex] & 0x00FFFFFF) | (a << 24));
        // Black background at bgOpacity times alpha; the default 0.6 at full alpha gives
        // round(153.0) = 153.
        view.setBackgroundColor(android.graphics.Color.argb((int) Math.round(255 * bgOpacity * this.alpha), 0, 0, 0));
    }

    public final void fetchLyrics(int partIndex, String expectedBvid, long positionMs, Action onLyricsReady, Action onError) {
        // expectedBvid is the plug-in source key the lines are for: null for the site's own videos.
        // The requested part is recorded even when no subtitle data exists for it, in which case
        // nothing is loaded.
        this.selectedIndex = partIndex;
        SubtitleTrack info = (SubtitleTrack) CollectionUtils.getOrNull(partIndex, (List) this.tracks);
        if (info == null) {
            return;
        }
        // The task receives the track, this view, the position and both callbacks.
        bgExecutor.execute(new BackgroundTask4(info, this, onLyricsReady, expectedBvid, onError, positionMs));
    }

    public final void applyVisibility() {
        android.animation.ValueAnimator anim = this.fadeAnimator;
        // The running fade is cancelled first so that its updates do not overwrite the alpha reset
        // below.
        if (anim != null) {
            anim.cancel();
        }
        this.fadeAnimator = null;
        this.alpha = 1f;
        applyStyle();
        View view = this.textView;
        if (view != null) {
            view.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void animateAlpha(float from, float to) {
        View target = this.textView;
        if (target == null) {
            return;
        }
        android.animation.ValueAnimator prev = this.fadeAnimator;
        if (prev != null) {
            prev.cancel();
        }
        // Applies the start alpha and shows the view before animating, so that a fade-in starting
        // from 0 does not flash at the old alpha.
        this.alpha = from;
        applyStyle();
        target.setVisibility(View.VISIBLE);
        android.animation.ValueAnimator anim = android.animation.ValueAnimator.ofFloat(from, to);
        anim.setDuration(400L);
        anim.addUpdateListener(new AnimatorUpdateDispatcher(6, this));
        anim.addListener(new ViewRemovalListener(this, target, 2));
        anim.start();
        this.fadeAnimator = anim;
    }

    public final void onProgress(long positionMs) {
        if (this.released) {
            return;
        }
        // Subtitles switched off or no lines loaded: hide if currently shown, with a fade when
        // fading is enabled.
        if (!AppPrefs.isSubtitleEnabled() || this.lines.isEmpty()) {
            if (this.visible) {
                this.visible = false;
                if (!AppPrefs.isSubtitleFadeEnabled()) {
                    applyVisibility();
                } else {
                    animateAlpha(this.alpha, 0f);
                }
            }
            return;
        }
        double t = positionMs / 1000.0;

        // Skips lines that have ended; at t = 5.0 a line ending at 5.0 is passed over because end
        // times are exclusive.
        while (this.lineIndex < this.lines.size() && ((SubtitleLine) this.lines.get(this.lineIndex)).endTime <= t) {
            this.lineIndex++;
        }

        String newText = "";
        if (this.lineIndex < this.lines.size()) {
            SubtitleLine line = (SubtitleLine) this.lines.get(this.lineIndex);
            if (t >= line.startTime) {
                SubtitleLine next = (SubtitleLine) CollectionUtils.getOrNull(this.lineIndex + 1, this.lines);
                double endTime = line.endTime;
                // With fading on, end a line early so that about 0.6 s passes before the next one,
                // but never shorten it below 0.5 s.
                if (AppPrefs.isSubtitleFadeEnabled()) {
                    // Example: a line from 2.0 to 4.0 with the next at 4.2 has gap 0.2 and needs
                    // 0.4; the cap is 4.0 - 2.0 - 0.5 = 1.5, so the end becomes 3.6. A line from
                    // 2.0 to 2.3 has cap -0.2, so it is not trimmed.
                    double gap = (next != null ? next.startTime : Double.MAX_VALUE) - endTime;
                    if (!(gap >= 0.6000000000000001)) {
                        double trim = endTime - line.startTime - 0.5;
                        double needed = 0.6000000000000001 - gap;
                        if (!(needed > trim)) {
                            trim = needed;
                        }
                        if (trim > 0.0) {
                            endTime -= trim;
                        }
                    }
                }
                // Before the line starts or after its possibly trimmed end, the text stays empty
                // and the branch below hides the view.
                if (t < endTime) {
                    newText = line.text;
                }
            }
        }

        if (newText.length() > 0) {
            TextView view = this.textView;
            if (view != null) {
                CharSequence cur = view.getText();
                // Comparing with the shown text keeps an unchanged line from restarting its fade
                // on every tick.
                boolean same = UtilsKt.areEqual(cur != null ? cur.toString() : null, newText);
                if (!same) {
                    view.setText(newText);
                }
                boolean wasVisible = this.visible;
                if (!wasVisible || !same) {
                    this.visible = true;
                    if (!AppPrefs.isSubtitleFadeEnabled()) {
                        applyVisibility();
                    } else {
                        // New text fades in from 0, while the same text shown again resumes from
                        // the current alpha.
                        float startAlpha = same ? this.alpha : 0f;
                        animateAlpha(startAlpha, 1f);
                    }
                }
            }
        } else if (this.visible) {
            this.visible = false;
            if (!AppPrefs.isSubtitleFadeEnabled()) {
                applyVisibility();
            } else {
                animateAlpha(this.alpha, 0f);
            }
        }
    }
}
