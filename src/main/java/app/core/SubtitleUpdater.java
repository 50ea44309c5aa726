/*
 * Drives on-screen comments in step with video playback through a Runnable that reposts itself on
 * the activity's main handler every intervalMs. Each tick reads the player position, reports it to
 * the activity, and walks the activity's danmakuList from danmakuIndex, consuming every item whose
 * time has been reached. The mode of each item decides how it reaches the DanmakuView: fixed top
 * or bottom text, scrolling text, positioned JSON text, or a scripted animation parsed from a
 * small text language. The index and list live on the activity and are advanced here, so this
 * runnable and seekDanmaku share that cursor.
 */
package app.core;

import androidx.media3.exoplayer.ExoPlayer;

import android.graphics.Paint;

import com.elvetix.bt.NativePlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * One instance is posted and reposted indefinitely; nothing in run() stops the cycle on its own.
 */
public final class SubtitleUpdater implements Runnable {

    /**
     * Delay passed to postDelayed at the end of every run, including ticks where no player, view
     * or danmaku setting allowed any work.
     */
    public final long intervalMs;

    /**
     * Source of all per-tick state: the player, the view, the item list, the cursor index, the
     * stats overlay and the handler used for rescheduling.
     */
    public final NativePlayerActivity activity;

    public SubtitleUpdater(NativePlayerActivity nativePlayerActivity, long intervalMs) {
        this.activity = nativePlayerActivity;
        this.intervalMs = intervalMs;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final NativePlayerActivity nativePlayerActivity = this.activity;
        final ExoPlayer exoPlayerHolder = nativePlayerActivity.player;
        // When there is no player or danmaku is off, the whole body is skipped but the runnable
        // still reschedules, so turning danmaku on later takes effect on the next tick.
        if (exoPlayerHolder != null && AppPrefs.isDanmakuEnabled()) {
            final DanmakuView danmakuView = nativePlayerActivity.danmakuView;
            if (danmakuView != null) {
                // Position is in milliseconds. It is converted to seconds because item times are
                // compared in seconds, e.g. 12345 ms becomes 12.345.
                long position = exoPlayerHolder.getCurrentPosition();
                // Reported before any items are processed, once per tick.
                nativePlayerActivity.onPlaybackPosition(position);
                final double seconds = position / 1000.0d;
                // Resynchronize when playback has moved well past the next pending item
                if (nativePlayerActivity.danmakuIndex < nativePlayerActivity.danmakuList.size()
                        && seconds - ((DanmakuItem) nativePlayerActivity.danmakuList.get(nativePlayerActivity.danmakuIndex)).time > 5.0d) {
                    // For example, a next item at 10.0 s with playback at 15.5 s is 5.5 s behind,
                    // which is over the 5 s limit, so the cursor is handed to seekDanmaku with
                    // 15.5.
                    nativePlayerActivity.seekDanmaku(seconds);
                }
                // Consumes every item due by now. The loop stops at the first item later than the
                // position, so it relies on the list being ordered by time.
                while (nativePlayerActivity.danmakuIndex < nativePlayerActivity.danmakuList.size()) {
                    final DanmakuItem danmakuItem = (DanmakuItem) nativePlayerActivity.danmakuList.get(nativePlayerActivity.danmakuIndex);
                    double time = danmakuItem.time;
                    if (time > seconds) {
                        break;
                    }
                    // Items more than a second late are consumed without being shown
                    if (seconds - time < 1.0d) {
                        int color = danmakuItem.color;
                        double size = danmakuItem.size;
                        String text = danmakuItem.text;
                        // An item that fails these checks (inactive or unlaid-out view, blank
                        // text) is consumed silently and counted neither as shown nor as dropped.
                        if (danmakuView.active && danmakuView.getWidth() > 0 && danmakuView.getHeight() > 0 && !StringUtils.isBlank(text)) {
                            float scale = danmakuView.fontSizeSp;
                            int screenWidth = AppContextHolder.screenWidthPx;
                            // screenWidthPx must be set before the first tick. The exception
                            // escapes run() before postDelayed is reached, so the update cycle
                            // ends.
                            if (screenWidth <= 0) {
                                throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
                            }
                            float fontSize = (float) size;
                            // Size 25 on a 960 px wide screen is the reference (the view's font
                            // size), e.g. size 25, width 1920 and font size 20 give 25 / 25 * 2.0 * 20 = 40.
                            final float textSize = fontSize / 25.0f * (screenWidth / 960.0f * scale);
                            // Forces full opacity whatever alpha bits the item carried; for
                            // example, 0x00FF0000 becomes 0xFFFF0000.
                            final int opaqueColor = color | 0xff000000;
                            final int mode = danmakuItem.mode;
                            // Mode 4 goes to the bottom-fixed branch at the end, 5 is top-fixed, 7
                            // is JSON-positioned, 8 is consumed with nothing drawn, 9 is scripted,
                            // and every other mode scrolls.
                            if (mode != 4) {
                                if (mode == 5) {
                                    if (!danmakuView.hideTop) {
                                        // Top text is placed with slot value 1, bottom text with
                                        // 2.
                                        danmakuView.addFixedText(text, opaqueColor, textSize, 1);
                                    }
                                } else if (mode != 7) {
                                    if (mode != 8) {
                                        if (mode != 9) {
                                            if (!danmakuView.hideScroll) {
                                                DanmakuView.addText(danmakuView, danmakuItem.text, opaqueColor, textSize, false, 24);
                                            }
                                        } else {
                                            // Scripted text: a "def text" block followed by "set" animation steps
                                            AnimatedStyle scriptedText = null;
                                            // Removes each "//" to end of line before parsing, so
                                            // the regexes below never see comment text.
                                            String script = Pattern.compile("//[^\n]*").matcher(text).replaceAll("");
                                            // Group 1 is the text's name and group 2 is its
                                            // property body. The body stops at the first '}', so
                                            // it cannot contain one.
                                            Matcher matcher = Pattern.compile("def\\s+text\\s+(\\w+)\\s*\\{([^}]*)\\}").matcher(script);
                                            // Searches from index 0, so only the first definition
                                            // in the script is used.
                                            RegexMatch definition = RegexFinder.find(matcher, 0, script);
                                            if (definition != null) {
                                                String textName = (String) definition.getGroups().get(1);
                                                HashMap properties = DanmakuView.parseKeyValues((String) definition.getGroups().get(2));
                                                String content = (String) properties.get("content");
                                                if (content == null) {
                                                    content = "";
                                                }
                                                // Trims whitespace first, then strips surrounding
                                                // double quotes, so the content value may be quoted
                                                // or bare.
                                                String trimmedContent = StringUtils.trimChar(StringUtils.trim(content).toString(), '\"');
                                                // Both a literal backslash-n and "/n" become line
                                                // breaks; for example, a/nb yields two lines.
                                                String lines = StringUtils3.replace(StringUtils3.replace(trimmedContent, "\\n", "\n"), "/n", "\n");
                                                // An empty content leaves scriptedText null, which
                                                // is counted as dropped below.
                                                if (lines.length() != 0) {
                                                    List textLines = StringUtils.split(lines, new String[]{"\n"}, 6);
                                                    Float parsedX = DanmakuView.parsePercent((String) properties.get("x"));
                                                    // Unparsed or missing properties fall back to
                                                    // defaults: position 0.5, scale and alpha 1,
                                                    // rotations 0, and color -1 (all bits set).
                                                    float startX = parsedX != null ? parsedX.floatValue() : 0.5f;
                                                    Float parsedY = DanmakuView.parsePercent((String) properties.get("y"));
                                                    float startY = parsedY != null ? parsedY.floatValue() : 0.5f;
                                                    Float parsedScale = DanmakuView.parseFloatValue((String) properties.get("scale"));
                                                    float startScale = parsedScale != null ? parsedScale.floatValue() : 1.0f;
                                                    Float parsedAlpha = DanmakuView.parseFloatValue((String) properties.get("alpha"));
                                                    float startAlpha = parsedAlpha != null ? parsedAlpha.floatValue() : 1.0f;
                                                    Integer parsedColor = DanmakuView.parseHexColor((String) properties.get("color"));
                                                    int startColor = parsedColor != null ? parsedColor.intValue() : -1;
                                                    Float parsedRotateX = DanmakuView.parseFloatValue((String) properties.get("rotateX"));
                                                    float rotateX = parsedRotateX != null ? parsedRotateX.floatValue() : 0.0f;
                                                    Float parsedRotateY = DanmakuView.parseFloatValue((String) properties.get("rotateY"));
                                                    float rotateY = parsedRotateY != null ? parsedRotateY.floatValue() : 0.0f;
                                                    Float parsedRotateZ = DanmakuView.parseFloatValue((String) properties.get("rotateZ"));
                                                    float rotateZ = parsedRotateZ != null ? parsedRotateZ.floatValue() : 0.0f;
                                                    // Each track is a list of steps chained with "then"
                                                    ArrayList tracks = new ArrayList();
                                                    // Groups: 1 is an optional "then", 2 the target
                                                    // name, 3 the property body, 4 the numeric duration
                                                    // and 5 the unit.
                                                    Matcher stepMatcher = Pattern.compile("(then\\s+)?set\\s+(\\w+)\\s*\\{([^}]*)\\}\\s*([0-9.]+)(ms|s)").matcher(script);
                                                    while (stepMatcher.find()) {
                                                        RegexMatch step = new RegexMatch(stepMatcher, script);
                                                        // Steps aimed at any other name are ignored.
                                                        if (UtilsKt.areEqual(step.getGroups().get(2), textName)) {
                                                            Float parsedDuration = NumberParsing.toFloatOrNull((String) step.getGroups().get(4));
                                                            float durationMs = parsedDuration != null ? parsedDuration.floatValue() : 0.0f;
                                                            // Any unit other than "ms" is seconds, so "1.5s"
                                                            // becomes 1500. An unparseable number gives 0.
                                                            if (!UtilsKt.areEqual(step.getGroups().get(5), "ms")) {
                                                                durationMs *= 1000.0f;
                                                            }
                                                            // Fractional milliseconds are truncated by the long
                                                            // cast.
                                                            Long stepDuration = Long.valueOf((long) durationMs);
                                                            HashMap stepValues = DanmakuView.parseKeyValues((String) step.getGroups().get(3));
                                                            SaveResult faceEntry = new SaveResult(stepDuration, stepValues);
                                                            // A "then" step extends the last track. A step
                                                            // without "then", or a "then" step with no track
                                                            // yet, starts a new track. For example, "set t{..}1s
                                                            // then set t{..}2s set t{..}500ms" gives tracks
                                                            // [1000, 2000] and [500].
                                                            if (!StringUtils.isBlank((CharSequence) step.getGroups().get(1)) && !tracks.isEmpty()) {
                                                                ((List) CollectionUtils.last(tracks)).add(faceEntry);
                                                            } else {
                                                                tracks.add(UtilsKt.arrayListOf(new SaveResult[]{faceEntry}));
                                                            }
                                                        }
                                                    }
                                                    // The longest track decides how long the text stays
                                                    Iterator trackIterator = tracks.iterator();
                                                    // Stays null when no step matched the name.
                                                    Long longest = null;
                                                    if (trackIterator.hasNext()) {
                                                        Iterator firstSteps = ((List) trackIterator.next()).iterator();
                                                        long firstTotal = 0L;
                                                        while (firstSteps.hasNext()) {
                                                            firstTotal = ((Number) ((SaveResult) firstSteps.next()).first).longValue() + firstTotal;
                                                        }
                                                        // The first track's sum seeds the maximum, and later
                                                        // tracks replace it only when strictly longer. For
                                                        // the example above, the totals are 3000 and 500, so
                                                        // 3000 is kept.
                                                        longest = Long.valueOf(firstTotal);
                                                        while (trackIterator.hasNext()) {
                                                            Iterator trackSteps = ((List) trackIterator.next()).iterator();
                                                            long total = 0L;
                                                            while (trackSteps.hasNext()) {
                                                                total = ((Number) ((SaveResult) trackSteps.next()).first).longValue() + total;
                                                            }
                                                            Long trackTotal = Long.valueOf(total);
                                                            if (longest.compareTo(trackTotal) < 0) {
                                                                longest = trackTotal;
                                                            }
                                                        }
                                                    }
                                                    long durationTotal = longest != null ? longest.longValue() : 0L;
                                                    // No tracks, or only zero-length steps, gives a 4000
                                                    // ms lifetime.
                                                    if (durationTotal <= 0L) {
                                                        durationTotal = 4000L;
                                                    }
                                                    // Find the first track that changes the color
                                                    int trackCount = tracks.size();
                                                    int trackIndex = 0;
                                                    List colorTrack = null;
                                                    search:
                                                    while (trackIndex < trackCount) {
                                                        List track = (List) tracks.get(trackIndex);
                                                        trackIndex++;
                                                        // Empty tracks are skipped. Only the first step that
                                                        // carries a parseable color selects its track, so
                                                        // color steps in later tracks never animate.
                                                        if (track == null || !track.isEmpty()) {
                                                            Iterator entries = track.iterator();
                                                            while (entries.hasNext()) {
                                                                SaveResult entry = (SaveResult) entries.next();
                                                                if (DanmakuView.parseHexColor((String) ((Map) entry.second).get("color")) != null) {
                                                                    colorTrack = track;
                                                                    break search;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    long[] colorTimes = null;
                                                    int[] colorValues = null;
                                                    // Builds color keyframes: time 0 at the start color,
                                                    // then one point at each step's cumulative end,
                                                    // carrying the last color forward. With a start
                                                    // color s and steps of 1000 ms with color c and 500
                                                    // ms without color, times are [0, 1000, 1500] and
                                                    // colors are [s, c, c].
                                                    if (colorTrack != null) {
                                                        ArrayList times = new ArrayList();
                                                        ArrayList colors = new ArrayList();
                                                        times.add(Long.valueOf(0L));
                                                        colors.add(Integer.valueOf(startColor));
                                                        long elapsed = 0L;
                                                        int currentColor = startColor;
                                                        for (Iterator entries = colorTrack.iterator(); entries.hasNext(); ) {
                                                            SaveResult entry = (SaveResult) entries.next();
                                                            long stepMs = ((Number) entry.first).longValue();
                                                            Map values = (Map) entry.second;
                                                            elapsed += stepMs;
                                                            Integer stepColor = DanmakuView.parseHexColor((String) values.get("color"));
                                                            if (stepColor != null) {
                                                                currentColor = stepColor.intValue();
                                                            }
                                                            times.add(Long.valueOf(elapsed));
                                                            colors.add(Integer.valueOf(currentColor));
                                                        }
                                                        colorTimes = CollectionUtils.toLongArray(times);
                                                        colorValues = CollectionUtils.toIntArray(colors);
                                                    }
                                                    Float parsedFontSize = DanmakuView.parsePercent((String) properties.get("fontSize"));
                                                    // The default font size is 0.1, read like x and y
                                                    // through parsePercent.
                                                    float relativeFontSize = (parsedFontSize != null ? parsedFontSize.floatValue() : 0.1f) * 1.0f;
                                                    String boldText = (String) properties.get("bold");
                                                    if (boldText == null) {
                                                        boldText = "0";
                                                    }
                                                    // Only a trimmed value of exactly "1" turns bold on.
                                                    // A missing value defaults to "0".
                                                    boolean bold = UtilsKt.areEqual(StringUtils.trim(boldText).toString(), "1");
                                                    Float parsedAnchorX = DanmakuView.parseFloatValue((String) properties.get("anchorX"));
                                                    float anchorX = parsedAnchorX != null ? parsedAnchorX.floatValue() : 0.5f;
                                                    Float parsedAnchorY = DanmakuView.parseFloatValue((String) properties.get("anchorY"));
                                                    // buildTrack is called once per animatable property
                                                    // with the same tracks and that property's start
                                                    // value; color is passed as the keyframe arrays
                                                    // built above.
                                                    scriptedText = new AnimatedStyle(textLines, relativeFontSize, bold, anchorX, parsedAnchorY != null ? parsedAnchorY.floatValue() : 0.5f, durationTotal, startX, startY, startScale, startAlpha, startColor, rotateX, rotateY, rotateZ, DanmakuView.buildTrack(tracks, danmakuView, "x", startX), DanmakuView.buildTrack(tracks, danmakuView, "y", startY), DanmakuView.buildTrack(tracks, danmakuView, "scale", startScale), DanmakuView.buildTrack(tracks, danmakuView, "alpha", startAlpha), DanmakuView.buildTrack(tracks, danmakuView, "rotateX", rotateX), DanmakuView.buildTrack(tracks, danmakuView, "rotateY", rotateY), DanmakuView.buildTrack(tracks, danmakuView, "rotateZ", rotateZ), colorTimes, colorValues);
                                                }
                                            }
                                            // Null here means no "def text" block was found or its
                                            // content was empty.
                                            if (scriptedText == null) {
                                                danmakuView.droppedCount++;
                                            } else {
                                                // Stamped with the view's current elapsedMs as its
                                                // start time.
                                                danmakuView.animatedItems.add(new AnimatedItem(scriptedText, danmakuView.elapsedMs));
                                                danmakuView.shownCount++;
                                            }
                                        }
                                    }
                                } else {
                                    // Positioned text described by a JSON array
                                    final Paint paint = danmakuView.textPaint;
                                    JSONArray jSONArray = null;
                                    // Text that is not a JSON array is counted as dropped.
                                    try {
                                        jSONArray = new JSONArray(text);
                                    } catch (Exception unused) {
                                        danmakuView.droppedCount++;
                                    }
                                    if (jSONArray != null) {
                                        // Needs at least indices 0 to 4: x, y, alpha, lifetime in
                                        // seconds and content.
                                        if (jSONArray.length() < 5) {
                                            danmakuView.droppedCount++;
                                        } else {
                                            String content = jSONArray.optString(4, "");
                                            UtilsKt.checkNotNull(content);
                                            if (content.length() == 0) {
                                                danmakuView.droppedCount++;
                                            } else {
                                                // One flag covers both start and end coordinates: if
                                                // either start value is fractional, every coordinate
                                                // is read in relative form.
                                                boolean relative = DanmakuView.isFractionalAt(jSONArray, 0) || DanmakuView.isFractionalAt(jSONArray, 1);
                                                float startX = DanmakuView.parseXCoord(jSONArray, relative, danmakuView, 0);
                                                float startY = DanmakuView.parseYCoord(jSONArray, relative, danmakuView, 1);
                                                String alphaText = jSONArray.optString(2, "1");
                                                // Alpha may be "start-end". For example, "0.8-0.2"
                                                // gives a start of 204 and an end of 51. A missing
                                                // or unparseable start gives 1.0, which is 255.
                                                List alphaParts = StringUtils.split(alphaText, new String[]{"-"}, 6);
                                                String startAlphaText = (String) CollectionUtils.getOrNull(0, alphaParts);
                                                Float parsedStartAlpha;
                                                float startAlphaValue;
                                                if (startAlphaText != null && (parsedStartAlpha = NumberParsing.toFloatOrNull(startAlphaText)) != null) {
                                                    startAlphaValue = parsedStartAlpha.floatValue();
                                                } else {
                                                    startAlphaValue = 1.0f;
                                                }
                                                // Clamped to 0 to 255, so 1.5 (382) becomes 255.
                                                int startAlpha = UtilsKt.coerceInInt((int) (startAlphaValue * 255.0f), 0, 255);
                                                String endAlphaText = (String) CollectionUtils.getOrNull(1, alphaParts);
                                                Float parsedEndAlpha;
                                                float endAlphaValue;
                                                if (endAlphaText != null && (parsedEndAlpha = NumberParsing.toFloatOrNull(endAlphaText)) != null) {
                                                    endAlphaValue = parsedEndAlpha.floatValue();
                                                } else {
                                                    // With no end value, the end equals the start; for
                                                    // example, a start of 255 gives 1.0, which is 255
                                                    // again.
                                                    endAlphaValue = startAlpha / 255.0f;
                                                }
                                                int endAlpha = UtilsKt.coerceInInt((int) (endAlphaValue * 255.0f), 0, 255);
                                                String lifetimeText = jSONArray.optString(3, "4");
                                                Float parsedLifetime = NumberParsing.toFloatOrNull(lifetimeText);
                                                // Seconds become milliseconds: "4.5" gives 4500, and
                                                // an unparseable value gives 4000. A floor of 1 ms
                                                // keeps the lifetime positive.
                                                long lifetimeMs = (long) ((parsedLifetime != null ? parsedLifetime.floatValue() : 4.0f) * 1000.0f);
                                                if (lifetimeMs < 1L) {
                                                    lifetimeMs = 1L;
                                                }
                                                float rotationZ;
                                                // Both rotations require at least 7 elements, so a
                                                // 6-element array ignores index 5.
                                                if (jSONArray.length() >= 7) {
                                                    Float parsedRotationZ = NumberParsing.toFloatOrNull(jSONArray.optString(5, "0"));
                                                    rotationZ = parsedRotationZ != null ? parsedRotationZ.floatValue() : 0.0f;
                                                } else {
                                                    rotationZ = 0.0f;
                                                }
                                                float rotationY;
                                                if (jSONArray.length() >= 7) {
                                                    Float parsedRotationY = NumberParsing.toFloatOrNull(jSONArray.optString(6, "0"));
                                                    rotationY = parsedRotationY != null ? parsedRotationY.floatValue() : 0.0f;
                                                } else {
                                                    rotationY = 0.0f;
                                                }
                                                float endX;
                                                float endY;
                                                long moveDurationMs;
                                                long moveDelayMs = 0L;
                                                // Movement needs 11 elements: end x and y at 7 and
                                                // 8, a duration at 9 parsed as a whole number (so
                                                // "500.5" falls back to the lifetime), and a delay
                                                // at 10 truncated to a long.
                                                if (jSONArray.length() >= 11) {
                                                    endX = DanmakuView.parseXCoord(jSONArray, relative, danmakuView, 7);
                                                    endY = DanmakuView.parseYCoord(jSONArray, relative, danmakuView, 8);
                                                    Long parsedMoveDuration = NumberParser.toLongOrNull(jSONArray.optString(9, ""));
                                                    moveDurationMs = parsedMoveDuration != null ? parsedMoveDuration.longValue() : lifetimeMs;
                                                    Float parsedMoveDelay = NumberParsing.toFloatOrNull(jSONArray.optString(10, ""));
                                                    if (parsedMoveDelay != null) {
                                                        moveDelayMs = (long) parsedMoveDelay.floatValue();
                                                    }
                                                } else {
                                                    endX = startX;
                                                    endY = startY;
                                                    moveDurationMs = lifetimeMs;
                                                }
                                                // This branch sizes text from the item's raw size,
                                                // not the screen-scaled textSize, with a minimum of
                                                // 1.
                                                if (fontSize < 1.0f) {
                                                    fontSize = 1.0f;
                                                }
                                                // Unlike the scripted branch, only "/n" is converted
                                                // here; backslash escapes were already decoded by
                                                // the JSON parser.
                                                final List contentLines = StringUtils.split(StringUtils3.replace(content, "/n", "\n"), new String[]{"\n"}, 6);
                                                paint.setTextSize(fontSize);
                                                float maxLineWidth = 0.0f;
                                                for (String line : (List<String>) contentLines) {
                                                    maxLineWidth = Math.max(maxLineWidth, paint.measureText(line));
                                                }
                                                // Shrink everything when the text would run past the view's right edge
                                                float rightEdge = Math.max(startX, endX) + maxLineWidth;
                                                float fitScale;
                                                // For example, with a view width of 1000, x values
                                                // of 600 and 800, and a widest line of 400, the
                                                // right edge is 1200 and the scale is 0.833, so a
                                                // size of 30 becomes 25. The y values shrink by the
                                                // same factor even though only width is checked.
                                                if (rightEdge > danmakuView.getWidth() && rightEdge > 0.0f) {
                                                    fitScale = danmakuView.getWidth() / rightEdge;
                                                } else {
                                                    fitScale = 1.0f;
                                                }
                                                if (fitScale < 1.0f) {
                                                    fontSize *= fitScale;
                                                    startX *= fitScale;
                                                    startY *= fitScale;
                                                    endX *= fitScale;
                                                    endY *= fitScale;
                                                }
                                                // Starts at the view's current elapsedMs, like
                                                // scripted items.
                                                final FadeItem fadeItem = new FadeItem(contentLines, fontSize, opaqueColor, danmakuView.elapsedMs, lifetimeMs, startAlpha, endAlpha, startX, startY, endX, endY, moveDurationMs, moveDelayMs, rotationZ, rotationY);
                                                danmakuView.fadingItems.add(fadeItem);
                                                danmakuView.shownCount++;
                                            }
                                        }
                                    }
                                }
                            } else if (!danmakuView.hideBottom) {
                                // Mode 4 only; the fixed-text slot value 2 distinguishes it from
                                // the top slot.
                                danmakuView.addFixedText(text, opaqueColor, textSize, 2);
                            }
                        }
                    }
                    // Advanced for every due item, whether shown, late, hidden, dropped or mode 8,
                    // so no item is handled twice.
                    nativePlayerActivity.danmakuIndex++;
                }
                // Stats refresh only when the overlay, its config and the renderStats flag are all
                // present and set.
                if (nativePlayerActivity.statsOverlay != null && nativePlayerActivity.statsOverlay.config != null && nativePlayerActivity.statsOverlay.config.renderStats) {
                    nativePlayerActivity.refreshRenderStats();
                }
            }
        }
        // Runs on every tick, including ticks with no player or view. Only an exception thrown
        // earlier in run() prevents this repost.
        this.activity.mainHandler.postDelayed(this, this.intervalMs);
    }
}
