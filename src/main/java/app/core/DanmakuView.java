/*
 * Draws text items over video and animates them against one shared clock, elapsedMs. There are
 * scrolling lines that cross the view in rows, fixed top and bottom lines, fading multi-line
 * blocks and keyframe-animated blocks. The view posts itself as a Choreographer frame callback
 * when attached and again on every frame. doFrame advances the clock by real frame time times the
 * playback speed and invalidates while any list holds items. The add methods place new items from
 * the current clock, row state and view size, and the draw methods derive each item's position
 * from its age and drop expired ones. When frameTimes is set, onDraw picks the mask frame for the
 * video position, loads it on a background thread and erases it out of a layer that holds the
 * drawn text.
 */
package app.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.Choreographer;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;

/**
 * Self-scheduling danmaku renderer using a single Choreographer.FrameCallback
 * with delta-time animation.
 */
public final class DanmakuView extends View implements Choreographer.FrameCallback {

    public static final int DEFAULT_FLAG = 0;

    /**
     * While false, doFrame neither advances the clock nor invalidates, and showText and
     * addStyledText ignore new text; pause and resume flip it.
     */
    public boolean active = true;
    /**
     * Global opacity, held within 0.1..1 when set through applyStyle; onDraw turns it into an
     * alpha of at least 20, for example 0.5 gives 127.
     */
    public float opacity = 0.5f;
    /**
     * Base text size: addStyledText multiplies it by scaledDensity, while showText multiplies it
     * by screen width / 960.
     */
    public float fontSizeSp = 20f;
    /**
     * Share of the view height available for scrolling rows and fixed rows; for example 0.25 on a
     * 1080 px view with 56 px rows gives 270 / 56 = 4 rows.
     */
    public float areaRatio = 0.25f;
    /**
     * Durations under 1 s are treated as 1 s wherever this is turned into a speed, and applyStyle
     * never sets less than 3.
     */
    public float durationSec = 10f; // seconds a scrolling item needs to cross the screen
    /**
     * Row height is this times the text size, so 1.4 with 40 px text gives 56 px rows for both
     * scrolling and fixed lines.
     */
    public float trackHeightMultiplier = 1.4f; // line height multiplier
    public boolean hideScroll = false;
    public boolean hideTop = false;
    public boolean hideBottom = false;
    /**
     * Never negative when set through setBottomInset; addFixedText lifts its lowest bottom row by
     * this many pixels.
     */
    public int bottomInsetPx = 0;

    /**
     * Drawn by drawScrollItems and removed once their right edge passes x = 0; each item's y is
     * the baseline of its row.
     */
    public final ArrayList<TextItem> scrollItems = new ArrayList<>();
    /**
     * Top lines have type 1 and bottom lines type 2; each stays for 4000 ms of clock time.
     */
    public final ArrayList<TextItem> fixedItems = new ArrayList<>();
    /**
     * Only drawn and removed in this class; items are added by code outside it through the public
     * list.
     */
    public final ArrayList<FadeItem> fadingItems = new ArrayList<>();
    public final ArrayList<AnimatedItem> animatedItems = new ArrayList<>();
    /**
     * Row index to the tail of the last item placed in that row; addScrollingText reads it to
     * decide whether a new item can follow without overlap, and only clearAll empties it.
     */
    public final LinkedHashMap<Integer, TrackTail> lanes = new LinkedHashMap<Integer, TrackTail>();

    /**
     * Incremented by addScrollingText and addFixedText, and reset only by clearAll.
     */
    public int shownCount = 0;
    public int droppedCount = 0;

    /**
     * Zero means there is no previous frame to measure from, so the next doFrame only records its
     * timestamp.
     */
    public long lastFrameTimeNanos = 0;

    /**
     * Animation clock in whole milliseconds of playback time; every item stores its birth time on
     * this clock and is positioned by its age on it.
     */
    public long elapsedMs = 0;
    /**
     * Fraction of a millisecond carried between frames, so speeds such as 1.5x do not lose time to
     * the truncation into elapsedMs.
     */
    public double frameRemainder = 0.0;

    /**
     * When set, its result is read as a Number each frame and multiplies the frame delta; null
     * means speed 1.0.
     */
    public ItemSource playbackSpeedProvider;
    public final ItemSource getPlaybackSpeedProvider() {
        return this.playbackSpeedProvider;
    }
    public final void setPlaybackSpeedProvider(ItemSource speed) {
        this.playbackSpeedProvider = speed;
    }

    /**
     * Read as a Number in onDraw to choose the mask frame; null acts as position 0.
     */
    public ItemSource videoPositionProvider;
    public final ItemSource getVideoPositionProvider() {
        return this.videoPositionProvider;
    }
    public final void setVideoPositionProvider(ItemSource pos) {
        this.videoPositionProvider = pos;
    }

    /**
     * Shared fill paint: text size, color and alpha are set again before each draw, so nothing
     * carries from one item to the next.
     */
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{ setColor(0xFFFFFFFF); setStyle(Paint.Style.FILL); setTypeface(Typeface.DEFAULT_BOLD); }};
    /**
     * Base alpha of the text outline, 0..255, used by drawOutlinedText.
     */
    public int strokeAlphaMin = 0;
    /**
     * Outline pass drawn under the fill; a stroke width of 0 skips the pass entirely.
     */
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{ setColor(0xFF000000); setStyle(Paint.Style.STROKE); setStrokeWidth((float) AppPrefs.nativeDanmakuStrokeWidth()); setTypeface(Typeface.DEFAULT_BOLD); }};
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{ setColor(0xFF000000); setStyle(Paint.Style.FILL); }};
    /**
     * Stroke of the rounded background drawn behind items that have hasBackground set.
     */
    public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG) {{ setColor(0xFFFB7299); setStyle(Paint.Style.STROKE); }};
    public final RectF textRect = new RectF();

    /**
     * False on devices the constructor treats as TV-like; only touch devices fade the whole layer
     * with saveLayerAlpha.
     */
    public final boolean isTouchDevice;
    /**
     * Video size used only for the aspect ratio of the mask rectangle; a zero side falls back to
     * 16:9.
     */
    public int shaderW = 0;
    public int shaderH = 0;
    /**
     * Recomputed in every onDraw; when true, the layer carries the global alpha and
     * drawOutlinedText uses strokeAlphaMin unscaled.
     */
    public boolean useLayerAlpha = false;

    /**
     * Monospace paint shared by the fading and the animated blocks; size, weight, color and alpha
     * are set before each use.
     */
    public final android.graphics.Paint monoPaint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG) {{ setStyle(Paint.Style.FILL); setTypeface(Typeface.MONOSPACE); }};
    /**
     * Source of the 3D rotations for fading and animated blocks; cameraMatrix receives its matrix
     * on each draw.
     */
    public final Camera camera = new Camera();
    public final Matrix cameraMatrix = new Matrix();

    /**
     * URL to bitmap for inline images in scrolling segments; recycled entries are skipped when
     * drawing.
     */
    public final HashMap<String, Bitmap> imageCache = new HashMap<>();
    /**
     * URLs with a request in flight, so preloadImage starts no second request for a URL while it
     * is listed here.
     */
    public final HashSet<String> pendingImages = new HashSet<>();
    public final android.graphics.RectF imageRect = new android.graphics.RectF();
    public final android.graphics.Paint imagePaint = new android.graphics.Paint(android.graphics.Paint.FILTER_BITMAP_FLAG);
    public final Paint whitePaint = new Paint() {{ setColor(0xFFFFFFFF); setStyle(Paint.Style.FILL); }};

    public final float getOpacity() { return opacity; }

    public final float getFontSizeSp() { return fontSizeSp; }

    public final float getAreaRatio() { return areaRatio; }

    public final float getDurationSec() { return durationSec; }

    public final float getTrackHeightMultiplier() { return trackHeightMultiplier; }

    public final boolean getHideScroll() { return hideScroll; }

    public final boolean getHideTop() { return hideTop; }

    public final boolean getHideBottom() { return hideBottom; }

    /** Pixels to keep free at the bottom; bottom fixed danmaku are placed above this area. */
    public final void setBottomInset(int px) {
        // Negative values become 0, and a redraw only happens when the value really changes.
        int v = px < 0 ? 0 : px;
        if (v != bottomInsetPx) {
            bottomInsetPx = v;
            invalidate();
        }
    }

    public final int getBottomInsetPx() { return bottomInsetPx; }

    public final int getStrokeAlphaMin() { return strokeAlphaMin; }

    public final int getShownCount() { return shownCount; }

    public final int getDroppedCount() { return droppedCount; }

    public final int getMaskVideoWidth() { return shaderW; }

    public final int getMaskVideoHeight() { return shaderH; }

    /**
     * Reads the outline alpha from AppPrefs and decides between touch and TV. Leanback, the
     * television feature, a television UI mode, a missing touchscreen or D-pad navigation each
     * count as TV. The view draws over a transparent background and takes no focus.
     */
    public DanmakuView(Activity activity) {
        super(activity);
        strokeAlphaMin = AppPrefs.nativeDanmakuStrokeAlphaMin();
        PackageManager pm = activity.getPackageManager();
        boolean isTv = pm.hasSystemFeature("android.software.leanback")
                || pm.hasSystemFeature("android.hardware.type.television")
                || (activity.getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
                || (!pm.hasSystemFeature("android.hardware.touchscreen")
                        || activity.getResources().getConfiguration().navigation
                                == Configuration.NAVIGATION_DPAD);
        this.isTouchDevice = !isTv;
        // Required for onDraw to run on a plain View.
        setWillNotDraw(false);
        setBackgroundColor(0);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // -1 means no mask frame has been shown yet, which disables the reuse of lastBitmap in
        // onDraw.
        this.lastFrameIndex = -1;
    }

    /**
     * Clearing lastFrameTimeNanos makes the first frame after resume only record its time, so the
     * paused gap never reaches elapsedMs.
     */
    public final void pause() {
        if (!active) return;
        active = false;
        lastFrameTimeNanos = 0L;
    }

    /**
     * The frame callback keeps running while paused, so setting the flag and redrawing is all a
     * restart needs.
     */
    public final void resume() {
        if (active) return;
        active = true;
        invalidate();
    }

    /**
     * The incremented loadGeneration differs from the value already handed to queued tasks.
     * lastBitmap and the frame indexes are cleared before recycling, so onDraw cannot fall back to
     * a recycled bitmap. Clearing pendingBitmaps lets those frames be requested again.
     */
    public final void releaseBitmaps() {
        loadGeneration++;
        lastBitmap = null;
        this.lastFrameIndex = -1;
        currentFrame = -1;
        for (Bitmap bmp : bitmapCache.values()) {
            if (bmp != null) bmp.recycle();
        }
        bitmapCache.clear();
        pendingBitmaps.clear();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Stops the frame loop and interrupts the loader thread with shutdownNow. Dropping the
        // executor makes loadBitmapAt build a new one after the view is attached again. Mask
        // bitmaps are then freed, and cached images and pending URLs are forgotten.
        super.onDetachedFromWindow();
        Choreographer.getInstance().removeFrameCallback(this);
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
        releaseBitmaps();
        imageCache.clear();
        pendingImages.clear();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Choreographer ch = Choreographer.getInstance();
        // Removing before posting keeps a single registration if the view is attached again while
        // a callback is still queued.
        ch.removeFrameCallback((Choreographer.FrameCallback) this);
        ch.postFrameCallback((Choreographer.FrameCallback) this);
    }

    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        // A new size changes where the mask maps, so cached masks are released and bitmapRect is
        // recomputed.
        super.onSizeChanged(w, h, ow, oh);
        releaseBitmaps();
        updateVideoRect();
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        if (!active) {
            lastFrameTimeNanos = 0L;
        } else {
            // Update animation clock
            long last = lastFrameTimeNanos;
            if (last != 0L) {
                double diffMs = UtilsKt.coerceIn(
                        (double)(frameTimeNanos - last) / 1_000_000.0, 0.0, 100.0);
                ItemSource provider = playbackSpeedProvider;
                // The provider must return a Number, whose float value is the speed factor; a
                // factor of 0 freezes the clock and every item with it.
                double speedVal = provider != null ? (double)((Number) provider.invoke()).floatValue() : 1.0;
                double exactDelta = frameRemainder + diffMs * speedVal;
                long floored = (long) exactDelta;
                elapsedMs += floored;
                frameRemainder = exactDelta - (double) floored;
            }
            lastFrameTimeNanos = frameTimeNanos;

            // Only invalidate if there's something to paint
            if (!scrollItems.isEmpty() || !fixedItems.isEmpty() || !fadingItems.isEmpty() || !animatedItems.isEmpty()) {
                // Frames with every list empty skip the redraw but still reschedule below.
                invalidate();
            }
        }
        // Reschedule for the next frame
        Choreographer ch = Choreographer.getInstance();
        // A Choreographer callback fires once per post, so the view posts itself again every
        // frame, even while inactive.
        ch.removeFrameCallback(this);
        ch.postFrameCallback(this);
    }

    /**
     * Bit 8 of mask forces the background off, and no other bit is read here. showText passes 24,
     * which includes 8, so its text never gets a background. addStyledText passes 16, so its
     * append argument becomes the background flag.
     */
    public static void addText(DanmakuView view, String text, int color, float textSizePx, boolean hasBackground, int mask) {
        if ((mask & 8) != 0) hasBackground = false;
        view.addScrollingText(text, color, textSizePx, hasBackground, null);
    }

    // ═══════ BITMAP LOADING (background thread) ═══════════════════════════

    public List<SaveResult> frameTimes;
    /**
     * Frame index to loaded mask bitmap, freed and emptied by releaseBitmaps.
     */
    public final HashMap<Integer, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Frame indexes with a load already queued, so the same frame is not queued twice.
     */
    public final HashSet<Integer> pendingBitmaps = new HashSet<>();
    /**
     * Single-thread loader created on first use by loadBitmapAt and shut down when the view is
     * detached.
     */
    public ExecutorService executor;
    /**
     * Last mask that was drawn; reused while the wanted frame is loading, if it lies at most 4
     * frames away.
     */
    public Bitmap lastBitmap;
    public int lastFrameIndex;
    /**
     * Index onDraw wants now; volatile, so a write here is visible to other threads without
     * locking.
     */
    public volatile int currentFrame = -1;
    public int loadGeneration = 0;
    public final Matrix bitmapMatrix = new Matrix();
    public final RectF bitmapRect = new RectF();
    public final Paint maskPaint;

    {
        Paint p = new Paint();
        // DST_OUT clears destination pixels in proportion to the source alpha, so a mask drawn
        // with it erases the text where the mask is opaque.
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint = p;
    }

    /**
     * Skips out-of-range indexes, frames already cached and frames already queued, then queues one
     * DeferredTask with the frame path and the current generation. If execute throws
     * RejectedExecutionException, the index leaves pendingBitmaps so a later frame can ask again.
     */
    public final void loadBitmapAt(int frameIndex) {
        List<SaveResult> frameList = frameTimes;
        if (frameList == null) return;
        if (frameIndex < 0 || frameIndex > UtilsKt.lastIndexOf(frameList)) return;
        if (bitmapCache.containsKey(frameIndex)) return;
        Integer key = frameIndex;
        if (pendingBitmaps.contains(key)) return;
        // The second value of each entry is read as the path String.
        String path = (String) frameList.get(frameIndex).second;
        int gen = loadGeneration;
        pendingBitmaps.add(frameIndex);
        ExecutorService exec = executor;
        if (exec == null) {
            exec = Executors.newSingleThreadExecutor();
            this.executor = exec;
        }
        try {
            exec.execute(new DeferredTask(this, frameIndex, path, gen, 1));
        } catch (RejectedExecutionException e) {
            pendingBitmaps.remove(frameIndex);
        }
    }

    public final void updateVideoRect() {
        // Without a measured size there is nothing to fit; onSizeChanged calls this again once the
        // view has one.
        if (getWidth() <= 0 || getHeight() <= 0) return;
        // Fits the video aspect inside the view and centers it. Example: a 1000 x 1000 view with
        // 16:9 video has 1.78 > 1, so the height becomes 562.5 and the rectangle spans y 218.75 to
        // 781.25.
        float videoAspect32 = (shaderW > 0 && shaderH > 0) ? (float) shaderW / (float) shaderH : 16f / 9f;
        float viewAspect = (float) getWidth() / (float) getHeight();
        if (videoAspect32 > viewAspect) {
            float scaledHeight = (float) getWidth() / videoAspect32;
            bitmapRect.set(0f, ((float) getHeight() - scaledHeight) / 2f, (float) getWidth(), ((float) getHeight() + scaledHeight) / 2f);
        } else {
            float scaledWidth = (float) getHeight() * videoAspect32;
            bitmapRect.set(((float) getWidth() - scaledWidth) / 2f, 0f, ((float) getWidth() + scaledWidth) / 2f, (float) getHeight());
        }
    }

    /** Parses "0x"/"0X"/"#" prefixed hex colors into opaque ARGB. */
    public static Integer parseHexColor(String value) {
        if (value == null) return null;
        String trimmed = StringUtils2.trim(value).toString();
        String hex;
        if (StringUtils3.startsWith(trimmed, "0x", false) || StringUtils3.startsWith(trimmed, "0X", false)) {
            hex = trimmed.substring(2);
        } else if (StringUtils3.startsWith(trimmed, "#", false)) {
            hex = trimmed.substring(1);
        } else {
            // Text without one of the three prefixes is not read as hex at all.
            return null;
        }
        Long parsed = NumberParser.toLongOrNull(hex, 16);
        if (parsed == null) return null;
        // Only the low 24 bits are kept and alpha is forced to 0xFF, so "#FF0000" gives 0xFFFF0000
        // and an 8-digit value loses its first two digits.
        return (int) parsed.longValue() & 0xffffff | 0xff000000;
    }

    public static Float parseFloatValue(String value) {
        // Trims and parses the text; null or unparseable text gives null.
        if (value == null) return null;
        return NumberParsing.toFloatOrNull(StringUtils2.trim(value).toString());
    }

    /** Parses a plain number, or a percentage ("50%") as a fraction. */
    public static Float parsePercent(String value) {
        if (value == null) return null;
        String trimmed = StringUtils2.trim(value).toString();
        if (!StringUtils3.endsWith(trimmed, "%", false)) {
            return NumberParsing.toFloatOrNull(trimmed);
        }
        // "50%" gives 0.5, while "0.5" without the sign is returned as is, so both mean half.
        Float parsed = NumberParsing.toFloatOrNull(StringUtils2.dropLast(trimmed, 1));
        if (parsed != null) {
            return parsed / 100.0f;
        }
        return null;
    }

    /**
     * Builds a keyframe track for {@code key} from the first group that contains a parseable
     * value for it; frames without a value keep the previous one.
     */
    public static final FormatHolder buildTrack(ArrayList keyframeGroups, DanmakuView view, String key, float initialValue) {
        // x and y also accept percentages, read as fractions; every other key takes plain numbers
        // only.
        boolean isPosition = key.equals("x") || key.equals("y");
        List found = null;
        int size = keyframeGroups.size();
        // The search stops at the first frame in any group whose value for key parses, and the
        // whole of that group becomes the track; earlier groups without such a value are passed
        // over.
        outer:
        for (int idx = 0; idx < size; idx++) {
            List group = (List) keyframeGroups.get(idx);
            if (group != null && group.isEmpty()) continue;
            for (Object frame : group) {
                String raw = (String) ((Map) ((SaveResult) frame).second).get(key);
                Float parsed = isPosition ? parsePercent(raw) : parseFloatValue(raw);
                if (parsed != null) {
                    found = group;
                    break outer;
                }
            }
        }
        if (found == null) {
            return null;
        }
        // The track starts at time 0 with initialValue and adds one point per frame at the running
        // sum of the durations. Example: initialValue 1 with frames (500, x=50%) and (300, no x)
        // gives times 0, 500, 800 and values 1, 0.5, 0.5.
        ArrayList<Long> times = new ArrayList<>();
        ArrayList<Float> values = new ArrayList<>();
        long time = 0L;
        float current = initialValue;
        times.add(0L);
        values.add(current);
        for (Object frameObj : found) {
            SaveResult frame = (SaveResult) frameObj;
            long duration = ((Number) frame.first).longValue();
            Map props = (Map) frame.second;
            time += duration;
            String raw = (String) props.get(key);
            Float parsed = isPosition ? parsePercent(raw) : parseFloatValue(raw);
            if (parsed != null) {
                current = parsed;
            }
            times.add(time);
            values.add(current);
        }
        long[] timeArray = CollectionUtils.toLongArray(times);
        float[] valueArray = new float[values.size()];
        for (int n = 0; n < values.size(); n++) {
            valueArray[n] = values.get(n);
        }
        return new FormatHolder(timeArray, valueArray, 21);
    }

    /**
     * Entries are split on newlines or semicolons. Each needs an '=' after at least one character;
     * keys and values are trimmed, and a later key overwrites an earlier one. Example: "a=1; b =
     * 2" gives a to "1" and b to "2".
     */
    public static HashMap<String, String> parseKeyValues(String data) {
        HashMap<String, String> result = new HashMap<>();
        for (String line : (List<String>) StringUtils2.split(data, new char[]{'\n', ';'})) {
            int eqIndex = StringUtils2.indexOfChar(line, '=', 0, 6);
            if (eqIndex <= 0) continue;
            String key = StringUtils2.trim(line.substring(0, eqIndex)).toString();
            if (key.length() <= 0) continue;
            result.put(key, StringUtils2.trim(line.substring(eqIndex + 1)).toString());
        }
        return result;
    }

    /** Parses SVG path data; returns null if it has no drawing segments or is malformed. */
    public static Path parsePath(String s) {
        try {
            Path path = new Path();
            int pos = 0;
            // Set only by commands that draw, so a path made of bare moves still returns null.
            boolean hasSegments = false;
            float curX = 0f;
            float curY = 0f;
            // ctrlX and ctrlY hold the last control point for reflection by S and T; every other
            // command sets them to the current point.
            float ctrlX = 0f;
            float ctrlY = 0f;
            float startX = 0f;
            float startY = 0f;
            while (pos < s.length()) {
                char ch = s.charAt(pos);
                // Every character that is not a letter is skipped here, so numbers left over after
                // a command are passed over one by one.
                if (StringUtils.isWhitespaceOrSpace(ch) || ch == ',' || !Character.isLetter(ch)) {
                    pos++;
                    continue;
                }
                boolean relative = Character.isLowerCase(ch);
                char command = Character.toUpperCase(ch);
                pos++;
                switch (command) {
                    case 'A':
                        while (hasMoreNumbers(s, pos)) {
                            // radii, rotation and flags are skipped; the arc is drawn as a line
                            for (int skip = 0; skip < 5; skip++) {
                                pos = ((Number) parseNumberAt(s, pos).second).intValue();
                            }
                            SaveResult nx = parseNumberAt(s, pos);
                            float x = ((Number) nx.first).floatValue();
                            SaveResult ny = parseNumberAt(s, ((Number) nx.second).intValue());
                            float y = ((Number) ny.first).floatValue();
                            pos = ((Number) ny.second).intValue();
                            if (relative) {
                                x += curX;
                                y += curY;
                            }
                            curX = x;
                            curY = y;
                            path.lineTo(curX, curY);
                            hasSegments = true;
                        }
                        ctrlX = curX;
                        ctrlY = curY;
                        break;
                    case 'C':
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult n1 = parseNumberAt(s, pos);
                            float x1 = ((Number) n1.first).floatValue();
                            SaveResult n2 = parseNumberAt(s, ((Number) n1.second).intValue());
                            float y1 = ((Number) n2.first).floatValue();
                            SaveResult n3 = parseNumberAt(s, ((Number) n2.second).intValue());
                            ctrlX = ((Number) n3.first).floatValue();
                            SaveResult n4 = parseNumberAt(s, ((Number) n3.second).intValue());
                            ctrlY = ((Number) n4.first).floatValue();
                            SaveResult n5 = parseNumberAt(s, ((Number) n4.second).intValue());
                            float x = ((Number) n5.first).floatValue();
                            SaveResult n6 = parseNumberAt(s, ((Number) n5.second).intValue());
                            float y = ((Number) n6.first).floatValue();
                            pos = ((Number) n6.second).intValue();
                            if (relative) {
                                x1 += curX;
                                y1 += curY;
                                ctrlX += curX;
                                ctrlY += curY;
                                x += curX;
                                y += curY;
                            }
                            // In relative mode both control points and the end point are offset
                            // from the start point; the second control point stays in ctrlX and
                            // ctrlY for a following S.
                            path.cubicTo(x1, y1, ctrlX, ctrlY, x, y);
                            curX = x;
                            curY = y;
                            hasSegments = true;
                        }
                        break;
                    case 'H':
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult nx = parseNumberAt(s, pos);
                            float x = ((Number) nx.first).floatValue();
                            pos = ((Number) nx.second).intValue();
                            if (relative) {
                                x += curX;
                            }
                            curX = x;
                            path.lineTo(curX, curY);
                            hasSegments = true;
                        }
                        ctrlX = curX;
                        ctrlY = curY;
                        break;
                    case 'Q':
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult n1 = parseNumberAt(s, pos);
                            ctrlX = ((Number) n1.first).floatValue();
                            SaveResult n2 = parseNumberAt(s, ((Number) n1.second).intValue());
                            ctrlY = ((Number) n2.first).floatValue();
                            SaveResult n3 = parseNumberAt(s, ((Number) n2.second).intValue());
                            float x = ((Number) n3.first).floatValue();
                            SaveResult n4 = parseNumberAt(s, ((Number) n3.second).intValue());
                            float y = ((Number) n4.first).floatValue();
                            pos = ((Number) n4.second).intValue();
                            if (relative) {
                                ctrlX += curX;
                                ctrlY += curY;
                                x += curX;
                                y += curY;
                            }
                            curX = x;
                            curY = y;
                            path.quadTo(ctrlX, ctrlY, curX, curY);
                            hasSegments = true;
                        }
                        break;
                    case 'V':
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult ny = parseNumberAt(s, pos);
                            float y = ((Number) ny.first).floatValue();
                            pos = ((Number) ny.second).intValue();
                            if (relative) {
                                y += curY;
                            }
                            curY = y;
                            path.lineTo(curX, curY);
                            hasSegments = true;
                        }
                        ctrlX = curX;
                        ctrlY = curY;
                        break;
                    case 'Z':
                        // Closing returns the pen to the last M point, which later relative
                        // coordinates build on.
                        path.close();
                        curX = startX;
                        ctrlX = curX;
                        curY = startY;
                        ctrlY = curY;
                        break;
                    case 'L':
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult nx = parseNumberAt(s, pos);
                            float x = ((Number) nx.first).floatValue();
                            SaveResult ny = parseNumberAt(s, ((Number) nx.second).intValue());
                            float y = ((Number) ny.first).floatValue();
                            pos = ((Number) ny.second).intValue();
                            if (relative) {
                                x += curX;
                                y += curY;
                            }
                            curX = x;
                            curY = y;
                            path.lineTo(curX, curY);
                            hasSegments = true;
                        }
                        ctrlX = curX;
                        ctrlY = curY;
                        break;
                    case 'M': {
                        // Only the first pair moves the pen, and moveTo does not set hasSegments.
                        SaveResult mx = parseNumberAt(s, pos);
                        startX = ((Number) mx.first).floatValue();
                        SaveResult my = parseNumberAt(s, ((Number) mx.second).intValue());
                        startY = ((Number) my.first).floatValue();
                        pos = ((Number) my.second).intValue();
                        if (relative) {
                            startX += curX;
                            startY += curY;
                        }
                        path.moveTo(startX, startY);
                        curX = startX;
                        curY = startY;
                        // further coordinate pairs are implicit line-to commands
                        while (hasMoreNumbers(s, pos)) {
                            SaveResult nx = parseNumberAt(s, pos);
                            float x = ((Number) nx.first).floatValue();
                            SaveResult ny = parseNumberAt(s, ((Number) nx.second).intValue());
                            float y = ((Number) ny.first).floatValue();
                            pos = ((Number) ny.second).intValue();
                            if (relative) {
                                x += curX;
                                y += curY;
                            }
                            curX = x;
                            curY = y;
                            path.lineTo(curX, curY);
                            hasSegments = true;
                        }
                        ctrlX = curX;
                        ctrlY = curY;
                        break;
                    }
                    case 'S':
                        while (hasMoreNumbers(s, pos)) {
                            // first control point mirrors the previous one
                            float c1x = 2f * curX - ctrlX;
                            float c1y = 2f * curY - ctrlY;
                            SaveResult n1 = parseNumberAt(s, pos);
                            ctrlX = ((Number) n1.first).floatValue();
                            SaveResult n2 = parseNumberAt(s, ((Number) n1.second).intValue());
                            ctrlY = ((Number) n2.first).floatValue();
                            SaveResult n3 = parseNumberAt(s, ((Number) n2.second).intValue());
                            float x = ((Number) n3.first).floatValue();
                            SaveResult n4 = parseNumberAt(s, ((Number) n3.second).intValue());
                            float y = ((Number) n4.first).floatValue();
                            pos = ((Number) n4.second).intValue();
                            if (relative) {
                                ctrlX += curX;
                                ctrlY += curY;
                                x += curX;
                                y += curY;
                            }
                            // Example: current point (10, 10) and previous control point (6, 8)
                            // give a mirrored first control point of (14, 12).
                            path.cubicTo(c1x, c1y, ctrlX, ctrlY, x, y);
                            curX = x;
                            curY = y;
                            hasSegments = true;
                        }
                        break;
                    case 'T':
                        while (hasMoreNumbers(s, pos)) {
                            // The mirrored point is written back into ctrlX and ctrlY, so a chain
                            // of T commands keeps reflecting the last computed control point.
                            ctrlX = 2f * curX - ctrlX;
                            ctrlY = 2f * curY - ctrlY;
                            SaveResult nx = parseNumberAt(s, pos);
                            float x = ((Number) nx.first).floatValue();
                            SaveResult ny = parseNumberAt(s, ((Number) nx.second).intValue());
                            float y = ((Number) ny.first).floatValue();
                            pos = ((Number) ny.second).intValue();
                            if (relative) {
                                x += curX;
                                y += curY;
                            }
                            curX = x;
                            curY = y;
                            path.quadTo(ctrlX, ctrlY, curX, curY);
                            hasSegments = true;
                        }
                        break;
                    default:
                        // Unsupported letters are ignored, and their numbers are skipped by the
                        // top of the loop.
                        break;
                }
            }
            if (hasSegments) {
                return path;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /** Reads a number starting at {@code index}; returns the value and the index after it. */
    public static SaveResult parseNumberAt(String text, int index) {
        while (index < text.length() && (StringUtils.isWhitespaceOrSpace(text.charAt(index)) || text.charAt(index) == ',')) index++;
        // Separators are skipped first, then come an optional sign, digits and dots, and an
        // optional exponent. Example: "10,-5.5e1" read from 0 gives 10 ending at 2, and read from
        // 2 gives -55 ending at 9.
        int end = index;
        if (end < text.length() && (text.charAt(end) == '-' || text.charAt(end) == '+')) end++;
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.')) end++;
        if (end < text.length() && (text.charAt(end) == 'e' || text.charAt(end) == 'E')) {
            end++;
            if (end < text.length() && (text.charAt(end) == '-' || text.charAt(end) == '+')) end++;
            while (end < text.length() && Character.isDigit(text.charAt(end))) end++;
        }
        // An empty or unparseable run yields 0 rather than failing, and the returned index is
        // still the end of the scan.
        float value = 0f;
        if (end > index) {
            Float parsed = NumberParsing.toFloatOrNull(text.substring(index, end));
            if (parsed != null) value = parsed;
        }
        return new SaveResult(Float.valueOf(value), Integer.valueOf(end));
    }

    /**
     * Serves as the loop test of every repeating command, so each command consumes as many
     * coordinate groups as follow it.
     */
    public static boolean hasMoreNumbers(String text, int pos) {
        int p = pos;
        while (p < text.length() && (StringUtils.isWhitespaceOrSpace(text.charAt(p)) || text.charAt(p) == ',')) p++;
        // True when the next non-separator character can start a number, so a following command
        // letter or any other symbol ends the current command's list.
        if (p >= text.length()) return false;
        char c = text.charAt(p);
        return Character.isDigit(c) || c == '.' || c == '-' || c == '+';
    }

    public static final boolean isFractionalAt(JSONArray data, int index) {
        // Missing or unparseable entries read as 0, which counts as whole. Example: "2.5" is
        // fractional, while "3" is not.
        String s = data.optString(index, "0");
        Float parsed = NumberParsing.toFloatOrNull(s);
        float v = parsed != null ? parsed : 0f;
        return v != (float) Math.floor(v);
    }

    public static final float parseXCoord(JSONArray data, boolean relative, DanmakuView view, int index) {
        // With relative set, the value is a fraction of the view width, so 0.25 on a 1080 px view
        // gives 270 px; otherwise it is already in pixels.
        String s = data.optString(index, "0");
        Float parsed = NumberParsing.toFloatOrNull(s);
        float v = parsed != null ? parsed : 0f;
        return relative ? v * (float) view.getWidth() : v;
    }

    public static final float parseYCoord(JSONArray data, boolean relative, DanmakuView view, int index) {
        // Same rule as parseXCoord, but against the view height.
        String s = data.optString(index, "0");
        Float parsed = NumberParsing.toFloatOrNull(s);
        float v = parsed != null ? parsed : 0f;
        return relative ? v * (float) view.getHeight() : v;
    }

    public final void applyStyle(Map style) {
        float t;
        float a;
        float a3;
        // Each key applies only when its value has the right type; anything else keeps the current
        // setting. Values are held to ranges: opacity 0.1..1, fontSize 8..64, area 0.1..1,
        // duration at least 3, trackHeightMultiplier 1..2.2, strokeWidth 0..5 and strokeAlphaMin
        // 0..255.
        a = opacity;
        Object obj = style.get("opacity");
        if (!(obj instanceof Number)) obj = null;
        Number num = (Number) obj;
        if (num != null) a = UtilsKt.coerceIn(num.floatValue(), 0.1f, 1f);
        opacity = a;

        a3 = fontSizeSp;
        Object obj2 = style.get("fontSize");
        if (!(obj2 instanceof Number)) obj2 = null;
        Number num2 = (Number) obj2;
        if (num2 != null) a3 = UtilsKt.coerceIn(num2.floatValue(), 8f, 64f);
        fontSizeSp = a3;

        // Area ratio (0.1-1.0)
        a = areaRatio;
        Object obj3 = style.get("area");
        Number num4 = (Number) (obj3 instanceof Number ? obj3 : null);
        if (num4 != null) a = UtilsKt.coerceIn(num4.floatValue(), 0.1f, 1f);
        areaRatio = a;

        // Duration: seconds to cross the screen, at least 3
        a = durationSec;
        Object obj4 = style.get("duration");
        Number num5 = (Number) (obj4 instanceof Number ? obj4 : null);
        if (num5 != null) {
            t = num5.floatValue();
            a = t < 3f ? 3f : t;
        }
        durationSec = a;

        // Track height multiplier (vertical spacing between tracks)
        a = trackHeightMultiplier;
        Object obj5 = style.get("trackHeightMultiplier");
        Number num6 = (Number) (obj5 instanceof Number ? obj5 : null);
        if (num6 != null) a = UtilsKt.coerceIn(num6.floatValue(), 1f, 2.2f);
        trackHeightMultiplier = a;

        Object hideScrollObj = style.get("hideScroll");
        hideScroll = hideScrollObj instanceof Boolean ? ((Boolean) hideScrollObj).booleanValue() : hideScroll;
        Object hideTopObj = style.get("hideTop");
        hideTop = hideTopObj instanceof Boolean ? ((Boolean) hideTopObj).booleanValue() : hideTop;
        Object hideBottomObj = style.get("hideBottom");
        hideBottom = hideBottomObj instanceof Boolean ? ((Boolean) hideBottomObj).booleanValue() : hideBottom;

        Object obj6 = style.get("strokeWidth");
        Number num7 = (Number) (obj6 instanceof Number ? obj6 : null);
        // Without a strokeWidth key, the current width goes through the same 0..5 range again.
        float sw = num7 != null ? num7.floatValue() : strokePaint.getStrokeWidth();
        strokePaint.setStrokeWidth(UtilsKt.coerceIn(sw, 0f, 5f));

        Object obj7 = style.get("strokeAlphaMin");
        Number num8 = (Number) (obj7 instanceof Number ? obj7 : null);
        // intValue truncates, so 127.9 becomes 127 before the range is applied.
        strokeAlphaMin = num8 != null ? UtilsKt.coerceIn(num8.intValue(), 0, 255) : strokeAlphaMin;

        // Items already on screen pick up the new durationSec, opacity and stroke at once, because
        // every draw reads them; row layout and size apply only to new items.
        invalidate();
    }

    public final void showText(String text, int color) {
        if (!active) return;
        if (hideScroll) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (StringUtils2.isBlank(text)) return;
        // Size here follows screen width instead of density: a 1920 px screen with 20 sp gives
        // 1920 / 960 * 20 = 40 px.
        float baseSize = fontSizeSp;
        int screenWidthPx = AppContextHolder.screenWidthPx;
        if (screenWidthPx <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        addText(this, text, color, (float) screenWidthPx / 960f * baseSize, false, 24);
    }

    public final void addStyledText(String text, int fallbackColor, boolean append, Map tagMap) {
        float scale;
        float fontPx;
        float h;
        float w;
        if (!active) return;
        if (hideScroll) return;
        if (getWidth() <= 0 || getHeight() <= 0) return;
        if (StringUtils2.isBlank(text)) return;
        scale = fontSizeSp;
        // Converts sp to pixels with scaledDensity. Unless append is set or tagMap is empty, it
        // then tries to replace the whole text, or its [tag] pieces, with images from tagMap. Text
        // with no matching tag goes through addText as plain text.
        fontPx = scale * getResources().getDisplayMetrics().scaledDensity;
        if (tagMap != null && !tagMap.isEmpty() && !append) {
            textPaint.setTextSize(fontPx);
            // Exact-match fast path
            String exactTag = (String) tagMap.get(text);
            if (exactTag != null) {
                // A whole-text match becomes a single image segment at least one font size wide;
                // 40 px text with multiplier 1.4 gives a 56 px icon.
                h = trackHeightMultiplier * fontPx;
                float iconPx = h < fontPx ? fontPx : h;
                preloadImage(exactTag);
                addScrollingText(text, fallbackColor, fontPx, false, UtilsKt.singletonListOf(new LocalizedLabel(null, exactTag, iconPx)));
                return;
            }
            // [TagName] chunk parsing — split text into text chunks and [tag] refs
            ArrayList<LocalizedLabel> chunks = new ArrayList<>();
            boolean foundTag = false;
            StringBuilder textBuf = new StringBuilder();
            int pos = 0;
            // Example: with only "[ok]" in tagMap, "hi [ok] [x]" becomes the text "hi ", the image
            // for ok, then the text " [x]"; unknown tags stay as literal text.
            while (pos < text.length()) {
                char ch = text.charAt(pos);
                int closeIdx;
                if (ch == '[' && (closeIdx = StringUtils2.indexOfChar(text, ']', pos, 4)) > pos) {
                    String tagKey = text.substring(pos, closeIdx + 1);
                    String tagUrl = (String) tagMap.get(tagKey);
                    if (tagUrl != null) {
                        if (textBuf.length() > 0) {
                            w = textPaint.measureText(textBuf.toString());
                            chunks.add(new LocalizedLabel(textBuf.toString(), null, w));
                            textBuf.setLength(0);
                        }
                        // Inline images take one font size of width, and text chunks are measured
                        // at the same size.
                        chunks.add(new LocalizedLabel(null, tagUrl, fontPx));
                        preloadImage(tagUrl);
                        foundTag = true;
                        pos = closeIdx + 1;
                        continue;
                    }
                }
                textBuf.append(text.charAt(pos));
                pos++;
            }
            // Without any matched tag, the collected chunks are dropped and the plain path below
            // runs.
            if (foundTag) {
                if (textBuf.length() > 0) {
                    w = textPaint.measureText(textBuf.toString());
                    chunks.add(new LocalizedLabel(textBuf.toString(), null, w));
                }
                addScrollingText(text, fallbackColor, fontPx, false, chunks);
                return;
            }
        }
        addText(this, text, fallbackColor, fontPx, append, 16);
    }

    public final void addScrollingText(String text, int color, float textSize, boolean hasBackground, List<LocalizedLabel> segments) {
        // Measures the item, picks a row and records the new tail for that row; if no row can take
        // the item, it is only counted in droppedCount. With segments, the width is the sum of
        // their widths, so chunks must be measured before they arrive.
        textPaint.setTextSize(textSize);

        float w;
        if (segments != null) {
            double sum = 0.0;
            for (LocalizedLabel label : segments) {
                sum += label.scale;
            }
            w = (float) sum;
        } else {
            w = textPaint.measureText(text);
        }
        // Add padding for background pill
        if (hasBackground) w += 0.45f * textSize * 2f;
        float textWidth = w;

        float lh = trackHeightMultiplier * textSize;
        float lineHeight = lh < 1f ? 1f : lh;

        float clampedH = lineHeight < 1f ? 1f : lineHeight;
        float areaH = (float) getHeight() * areaRatio;
        float safeH = areaH < clampedH ? clampedH : areaH;
        // A line taller than the whole area still gets one row.
        int maxRow = (int) (safeH / clampedH);
        if (maxRow < 1) maxRow = 1;

        long screenTime = elapsedMs;
        float speedDiv = durationSec * 1000f;
        float safeDuration = speedDiv < 1000f ? 1000f : speedDiv;
        float endX = (float) getWidth() + textWidth;
        float layoutPadding = 0f * textWidth;
        // Every item crosses the view width plus its own width in the same time, so wider items
        // move faster.
        float rawSpeed = endX / safeDuration;
        int bestRow = -1;
        float bestGap = Float.NEGATIVE_INFINITY;
        int track = -1;
        // The first row that has never been used is taken at once. Otherwise the fitting row whose
        // tail is furthest inside the screen wins, and the choice is settled on the last row.
        for (int row = 0; row < maxRow; row++) {
            TrackTail tail = lanes.get(Integer.valueOf(row));
            if (tail == null) {
                track = row;
                break;
            }
            float rowSpeed = tail.speed;
            float deltaTime = (float) (screenTime - tail.bornAtMs);
            // Tail edge now, its edge at birth minus the distance travelled since. Example with
            // width 1000 and 10 s: a 300 px tail at speed 0.13, born 3000 ms ago, is at 1300 - 390
            // = 910. A 200 px item at 0.12 is slower, so the row fits with a gap of 90.
            float currentRightEdge = tail.rightEdge - deltaTime * rowSpeed - layoutPadding;
            // the lane fits if its tail has entered the screen and the new item cannot catch up with it
            if (currentRightEdge < (float) getWidth()
                    && (rawSpeed <= rowSpeed || currentRightEdge * rawSpeed <= (float) getWidth() * rowSpeed)) {
                float remainder = (float) getWidth() - currentRightEdge;
                if (remainder > bestGap) {
                    bestGap = remainder;
                    bestRow = row;
                }
            }
            // track stays -1 when no row passes the test.
            if (row == maxRow - 1) {
                track = bestRow;
            }
        }
        if (track < 0) {
            droppedCount++;
            return;
        }
        // y is the baseline of the row: row 0 sits one row height below the top, giving 56, 112,
        // 168 for 56 px rows.
        float trackY = clampedH * (float) (track + 1);
        long nowMs = elapsedMs;
        float clampedSpeed = durationSec * 1000f;
        float scrollDur = clampedSpeed < 1000f ? 1000f : clampedSpeed;
        float speed = ((float) getWidth() + textWidth) / scrollDur;
        scrollItems.add(new TextItem(text, color, textWidth, trackY, nowMs, 0, textSize, hasBackground, segments));
        // The tail starts just off the right edge, at width plus item width, and moves at the
        // item's speed, which is what the row test projects forward.
        lanes.put(track, new TrackTail(
                (float) getWidth() + textWidth,
                speed,
                nowMs,
                textWidth));
        shownCount++;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() <= 0) {
            return;
        }
        long elapsed = elapsedMs;

        float rawOpacity = opacity;
        // Very low opacities still keep an alpha of 20, so text never vanishes entirely through
        // this setting.
        int globalAlpha = UtilsKt.coerceIn((int)(rawOpacity * 255f), 20, 255);
        useLayerAlpha = isTouchDevice && globalAlpha < 255;
        Bitmap bmp = null;
        boolean hasVideoRef = false;
        List<SaveResult> frameList = frameTimes;
        if (frameList != null && !frameList.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            ItemSource videoPosProvider = videoPositionProvider;
            long videoPos = videoPosProvider != null ? ((Number) videoPosProvider.invoke()).longValue() : 0L;
            // The frame is chosen 100 units behind the reported position, in the same units as the
            // frame timestamps; before the first frame no mask is used.
            int targetUs = (int)(videoPos - 100L);
            if (targetUs >= ((Number) frameList.get(0).first).intValue()) {
                // last frame whose timestamp is not after the target
                int lo = 0;
                int hi = frameList.size() - 1;
                int resIndex = 0;
                while (lo <= hi) {
                    int mid = (lo + hi) >>> 1;
                    if (((Number) frameList.get(mid).first).intValue() <= targetUs) {
                        lo = mid + 1;
                        resIndex = mid;
                    } else {
                        hi = mid - 1;
                    }
                }
                int lastFrame = UtilsKt.lastIndexOf(frameList);
                int idx = UtilsKt.coerceIn(resIndex, 0, lastFrame);
                currentFrame = idx;
                // The next frame is queued as well, so it is often cached before playback reaches
                // it.
                loadBitmapAt(idx);
                int nextIdx = idx + 1;
                int lastFrame2 = UtilsKt.lastIndexOf(frameList);
                if (nextIdx <= lastFrame2) {
                    loadBitmapAt(nextIdx);
                }
                if (bitmapCache.containsKey(idx)) {
                    bmp = bitmapCache.get(idx);
                    lastBitmap = bmp;
                    this.lastFrameIndex = idx;
                    hasVideoRef = true;
                } else {
                    int prev = this.lastFrameIndex;
                    // While the wanted frame loads, the last mask drawn stands in if it is at most
                    // 4 frames away; larger jumps draw without a mask.
                    if (prev >= 0 && Math.abs(idx - prev) <= 4) {
                        bmp = lastBitmap;
                        hasVideoRef = bmp != null;
                    }
                }
            } else {
                hasVideoRef = false;
            }
        } else {
            hasVideoRef = false;
        }
        boolean didRenderVideo = false;
        if (hasVideoRef && bmp != null) {
            // The rectangle is empty until updateVideoRect has run with a measured size.
            if (bitmapRect.isEmpty()) {
                updateVideoRect();
            }
            didRenderVideo = !bitmapRect.isEmpty();
        }
        // Without a mask and without a layer fade, the items draw straight onto the canvas, each
        // carrying the global alpha.
        if (!didRenderVideo && !useLayerAlpha) {
            drawScrollItems(canvas, elapsed, globalAlpha);
            drawFixedItems(canvas, elapsed, globalAlpha);
            drawFadingItems(canvas, elapsed, globalAlpha);
            drawAnimatedItems(canvas, elapsed, globalAlpha);
            return;
        }
        // With useLayerAlpha, the layer applies the global alpha once and items draw opaque.
        // Otherwise the layer only keeps the mask erase limited to the drawn items, leaving what
        // lies beneath the view untouched.
        int saveCount = this.useLayerAlpha ?
                canvas.saveLayerAlpha(0f, 0f, (float) this.getWidth(), (float) this.getHeight(), globalAlpha, 31) :
                canvas.saveLayer(0f, 0f, (float) this.getWidth(), (float) this.getHeight(), null, 31);
        int albedoMask = this.useLayerAlpha ? 255 : globalAlpha;
        this.drawScrollItems(canvas, elapsed, albedoMask);
        this.drawFixedItems(canvas, elapsed, albedoMask);
        this.drawFadingItems(canvas, elapsed, albedoMask);
        this.drawAnimatedItems(canvas, elapsed, albedoMask);
        if (didRenderVideo) {
            // punch the mask bitmap out of the drawn danmaku layer
            Bitmap nonNullBmp = bmp;
            float bw = (float) nonNullBmp.getWidth();
            float bh = (float) nonNullBmp.getHeight();
            RectF srcRect = new RectF(0f, 0f, bw, bh);
            // The whole mask bitmap is stretched over bitmapRect, so its pixels line up with the
            // fitted video area.
            bitmapMatrix.setRectToRect(srcRect, bitmapRect, Matrix.ScaleToFit.FILL);
            canvas.drawBitmap(nonNullBmp, bitmapMatrix, maskPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    /**
     * Position comes from age alone: x = width - age * (width + itemWidth) / duration, so an item
     * enters at the right edge and reaches -itemWidth after exactly the duration. Example: width
     * 1000, item 200, 10 s: after 5000 ms, x = 1000 - 5000 * 0.12 = 400. With hideScroll set, the
     * items are neither drawn nor removed.
     */
    public final void drawScrollItems(Canvas canvas, long elapsed, int globalAlpha) {
        List<TextItem> items = hideScroll ? null : scrollItems;
        if (items == null || items.isEmpty()) return;
        float scaledDuration = durationSec * 1000f;
        float speedMs = scaledDuration < 1000f ? 1000f : scaledDuration;
        Iterator<TextItem> it = items.iterator();
        while (it.hasNext()) {
            TextItem item = it.next();
            float fontSize = item.textSize;
            float itemWidth = item.width;
            textPaint.setTextSize(fontSize);
            strokePaint.setTextSize(fontSize);
            textPaint.setAlpha(globalAlpha);
            strokePaint.setAlpha(globalAlpha);
            float screenTime = (float) (elapsed - item.timeMs);
            float screenSpeed = (float) getWidth() + itemWidth;
            float speed = screenSpeed / speedMs;
            float curX = (float) getWidth() - screenTime * speed;
            float totalRight = itemWidth + curX;
            if (totalRight < 0f) {
                it.remove();
                continue;
            }
            if (item.hasBackground) {
                // The pill reaches 0.45 of the font size past each end of the text and 0.12 above
                // the ascent and below the descent; a corner radius of half its height makes the
                // ends round.
                float padH = 0.45f * fontSize;
                float padV = 0.12f * fontSize;
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float yCenter = item.y;
                float top = fm.ascent + yCenter - padV;
                float bottom = fm.descent + yCenter + padV;
                textRect.set(curX, top, totalRight, bottom);
                float radius = textRect.height() / 2f;
                // The background alpha is 28% of the global alpha, capped at 90.
                int bgAlpha = UtilsKt.coerceIn(
                        (int)((float) globalAlpha * 0.28f), 0, 90);
                backgroundPaint.setAlpha(bgAlpha);
                canvas.drawRoundRect(textRect, radius, radius, backgroundPaint);
                // The border is 7% of the font size wide, kept between 2 and 4 px.
                float borderW = UtilsKt.coerceIn(
                        fontSize * 0.07f, 2f, 4f);
                borderPaint.setStrokeWidth(borderW);
                borderPaint.setAlpha(globalAlpha);
                canvas.drawRoundRect(textRect, radius, radius, borderPaint);
                drawOutlinedText(canvas, item.text, curX + padH, item.y, item.color, globalAlpha);
            } else {
                List<LocalizedLabel> segList = item.segments;
                if (segList != null) {
                    float segX = curX;
                    Iterator<LocalizedLabel> segIt = segList.iterator();
                    while (segIt.hasNext()) {
                        LocalizedLabel seg = segIt.next();
                        String textPart = seg.language;
                        float segW = seg.scale;
                        if (textPart != null) {
                            drawOutlinedText(canvas, textPart, segX, item.y, item.color, globalAlpha);
                        } else {
                            String imgUrl = seg.label;
                            if (imgUrl != null) {
                                Bitmap cached = imageCache.get(imgUrl);
                                if (cached != null && !cached.isRecycled()) {
                                    Paint.FontMetrics segFm = textPaint.getFontMetrics();
                                    // Images are centered on the middle of the text, halfway
                                    // between ascent and descent around the baseline.
                                    float centerY = (segFm.ascent + segFm.descent) / 2f + item.y;
                                    float bmpAspect = (float) cached.getWidth() / (float) cached.getHeight();
                                    // The image fits a segW square and keeps its aspect: a 64 x 32
                                    // bitmap in a 40 px segment is drawn 40 x 20, centered
                                    // horizontally.
                                    float destW = bmpAspect >= 1f ? segW : segW * bmpAspect;
                                    float destH = bmpAspect >= 1f ? segW / bmpAspect : segW;
                                    float offsetX = (segW - destW) / 2f + segX;
                                    float offsetY = centerY - destH / 2f;
                                    imageRect.set(offsetX, offsetY, destW + offsetX, destH + offsetY);
                                    imagePaint.setAlpha(globalAlpha);
                                    canvas.drawBitmap(cached, null, imageRect, imagePaint);
                                }
                            }
                        }
                        // Segments advance by their stored width even while their image is not
                        // loaded, so later pieces keep their place.
                        segX += segW;
                    }
                } else {
                    drawOutlinedText(canvas, item.text, curX, item.y, item.color, globalAlpha);
                }
            }
        }
    }

    public final void drawFixedItems(Canvas canvas, long elapsed, int globalAlpha) {
        // Fixed lines live for 4000 ms of clock time and are centered horizontally. hideTop and
        // hideBottom remove matching lines for good instead of only skipping them.
        List<TextItem> items = fixedItems;
        if (items.isEmpty()) return;
        Iterator<TextItem> it = items.iterator();
        while (it.hasNext()) {
            TextItem item = it.next();
            long age = elapsed - item.timeMs;
            float fontSize = item.textSize;
            float duration = 4000f;
            if ((float) age > duration) {
                it.remove();
                continue;
            }
            int type = item.type;
            if (type == 1 && hideTop) { it.remove(); continue; }
            if (type == 2 && hideBottom) { it.remove(); continue; }
            textPaint.setTextSize(fontSize);
            strokePaint.setTextSize(fontSize);
            textPaint.setAlpha(globalAlpha);
            strokePaint.setAlpha(globalAlpha);

            float x = ((float) getWidth() - item.width) / 2f;
            drawOutlinedText(canvas, item.text, x, item.y, item.color, globalAlpha);
        }
    }

    public final void drawFadingItems(Canvas canvas, long elapsed, int globalAlpha) {
        // Alpha moves linearly from alphaFrom to alphaTo over durationMs, scaled by the global
        // alpha. Position moves from (xFrom, yFrom) to (xTo, yTo) over fadeDurationMs, starting at
        // fadeStartMs. Items are removed once their age reaches durationMs.
        List<FadeItem> items = fadingItems;
        if (items.isEmpty()) return;
        Iterator<FadeItem> it = items.iterator();
        while (it.hasNext()) {
            FadeItem item = it.next();
            long startTime = item.startTime;
            float width = item.rotationY;
            float tileW = item.rotationZ;
            long age = elapsed - startTime;
            if (age >= item.durationMs) {
                it.remove();
            } else {
                float frac = UtilsKt.coerceIn(
                        (float) age / (float) item.durationMs, 0f, 1f);
                int tileH = item.alphaFrom;
                // Example: alphaFrom 255 and alphaTo 0 at half the duration give 127; with global
                // alpha 127, that becomes 127 * 127 / 255 = 63 in integer math.
                int alpha = (int)((float)(item.alphaTo - tileH) * frac + (float) tileH)
                        * globalAlpha / 255;
                int finalAlpha = UtilsKt.coerceIn(alpha, 0, 255);
                if (finalAlpha > 0) {
                    // With no fade duration, the item sits at its end position from the start.
                    float fadeFrac = (item.fadeDurationMs > 0)
                            ? UtilsKt.coerceIn(
                                    (float)(age - item.fadeStartMs) / (float) item.fadeDurationMs, 0f, 1f)
                            : 1f;
                    float drawX = (item.xTo - item.xFrom) * fadeFrac + item.xFrom;
                    float drawY = (item.yTo - item.yFrom) * fadeFrac + item.yFrom;
                    // rotationY is applied as a camera Y rotation and rotationZ as a flat
                    // rotation. Both pivot on the draw point, because the camera matrix is moved
                    // to the origin and back.
                    boolean hasTransform = tileW != 0f || width != 0f;
                    if (hasTransform) {
                        canvas.save();
                        camera.save();
                        camera.rotateY(-width);
                        camera.getMatrix(cameraMatrix);
                        camera.restore();
                        cameraMatrix.preTranslate(-drawX, -drawY);
                        cameraMatrix.postTranslate(drawX, drawY);
                        canvas.concat(cameraMatrix);
                        if (tileW != 0f) canvas.rotate(tileW, drawX, drawY);
                    }
                    monoPaint.setTextSize(item.textSize);
                    monoPaint.setFakeBoldText(false);
                    int color = item.color;
                    // Near-white colors snap to pure white, the same rule drawOutlinedText uses.
                    int monoColor = Color.red(color) >= 235
                            && Color.green(color) >= 235
                            && Color.blue(color) >= 235 ? -1 : color;
                    monoPaint.setColor(monoColor);
                    monoPaint.setAlpha(finalAlpha);
                    android.graphics.Paint.FontMetrics fm = monoPaint.getFontMetrics();
                    float lineHeight = fm.descent - fm.ascent;
                    // drawY is the top of the block: each baseline sits one ascent below its
                    // line's top, and empty lines still take a full line of height.
                    float y = drawY - fm.ascent;
                    Iterator<String> lineIt = ((List<String>) item.lines).iterator();
                    while (lineIt.hasNext()) {
                        String line = lineIt.next();
                        if (line.length() > 0) {
                            canvas.drawText(line, drawX, y, monoPaint);
                        }
                        y += lineHeight;
                    }
                    if (hasTransform) canvas.restore();
                }
            }
        }
    }

    public final void drawAnimatedItems(Canvas canvas, long elapsed, int globalAlpha) {
        // Each property comes from its keyframe track at the item's age when the style has one,
        // otherwise from the style's start value. Items with zero alpha or a scale of 0 or less
        // stay in the list undrawn until their age reaches durationMs.
        List<AnimatedItem> items = animatedItems;
        if (items.isEmpty()) return;
        Iterator<AnimatedItem> it = items.iterator();
        while (it.hasNext()) {
            AnimatedItem item = it.next();
            AnimatedStyle style = item.style;
            long elapsedTime = elapsed - item.startMs;
            long duration = style.durationMs;
            List<String> lines = (List<String>) style.lines;
            if (elapsedTime >= duration) {
                it.remove();
            } else {
                FormatHolder scaleTrack = style.scaleTrack;
                float scale = scaleTrack != null ? scaleTrack.valueAt(elapsedTime) : style.startScale;
                FormatHolder alphaTrack = style.alphaTrack;
                float rawAlpha = alphaTrack != null ? alphaTrack.valueAt(elapsedTime) : style.startAlpha;
                int alpha = UtilsKt.coerceIn((int)(rawAlpha * (float) globalAlpha), 0, 255);
                if (alpha > 0) {
                    if (!(scale <= 0f)) {
                        FormatHolder rotXTrack = style.rotXTrack;
                        float rotX = rotXTrack != null ? rotXTrack.valueAt(elapsedTime) : style.startRotX;
                        FormatHolder rotYTrack = style.rotYTrack;
                        float rotY = rotYTrack != null ? rotYTrack.valueAt(elapsedTime) : style.startRotY;
                        FormatHolder rotZTrack = style.rotZTrack;
                        float rotZ = rotZTrack != null ? rotZTrack.valueAt(elapsedTime) : style.startRotZ;

                        // Text size is a share of the view height times scale: heightFactor 0.05
                        // on 1080 px at scale 2 gives 108 px, never below 1 px.
                        float rawSize = style.heightFactor * (float) getHeight() * scale;
                        float clampedSize = rawSize < 1f ? 1f : rawSize;

                        monoPaint.setTextSize(clampedSize);
                        monoPaint.setFakeBoldText(style.bold);
                        android.graphics.Paint.FontMetrics fm = monoPaint.getFontMetrics();
                        float lineHeight = fm.descent - fm.ascent;
                        float maxWidth = 0f;
                        Iterator<String> lineIt = lines.iterator();
                        while (lineIt.hasNext()) {
                            String line = lineIt.next();
                            maxWidth = Math.max(maxWidth, monoPaint.measureText(line));
                        }
                        float textBlockWidth = maxWidth;
                        float textBlockHeight = (float) lines.size() * lineHeight;
                        FormatHolder xTrack = style.xTrack;
                        float baseX = (xTrack != null ? xTrack.valueAt(elapsedTime) : style.baseX) * (float) getWidth();
                        FormatHolder yTrack = style.yTrack;
                        float baseYFactor = yTrack != null ? yTrack.valueAt(elapsedTime) : style.baseY;
                        float baseY = (float) getHeight() * baseYFactor;
                        // Anchors place the block relative to the base point: 0.5, 0.5 centers it
                        // there, while 0, 0 puts its top left corner there.
                        float x = baseX - style.anchorX * textBlockWidth;
                        float y = baseY - style.anchorY * textBlockHeight - fm.ascent;
                        boolean hasTransform = false;
                        if (rotX == 0f && rotY == 0f && rotZ == 0f) {
                            hasTransform = false;
                        } else {
                            hasTransform = true;
                        }
                        if (hasTransform) {
                            canvas.save();
                            camera.save();
                            camera.rotateX(rotX);
                            camera.rotateY(-rotY);
                            camera.getMatrix(cameraMatrix);
                            camera.restore();
                            // Moving the matrix to the base point and back makes every rotation
                            // pivot on that point.
                            cameraMatrix.preTranslate(-baseX, -baseY);
                            cameraMatrix.postTranslate(baseX, baseY);
                            canvas.concat(cameraMatrix);
                            if (rotZ != 0f) canvas.rotate(rotZ, baseX, baseY);
                        }
                        // color keyframes, interpolated per RGB channel
                        long[] tUs = style.timesUs;
                        int textColor = style.color;
                        if (tUs != null) {
                            int[] tColors = style.colors;
                            if (tColors != null) {
                                int size = tUs.length;
                                if (elapsedTime <= tUs[0]) {
                                    textColor = tColors[0];
                                } else if (elapsedTime >= tUs[size - 1]) {
                                    textColor = tColors[size - 1];
                                } else {
                                    int hi = 1;
                                    while (hi < size && tUs[hi] < elapsedTime) hi++;
                                    int segStart = hi - 1;
                                    long segBegin = tUs[segStart];
                                    float offset = (float) (elapsedTime - segBegin);
                                    long segLen = tUs[hi] - segBegin;
                                    if (segLen < 1L) segLen = 1L;
                                    float frac = offset / (float) segLen;
                                    int c1 = tColors[segStart];
                                    int c2 = tColors[hi];
                                    int r1 = (c1 >>> 16) & 0xFF;
                                    int g1 = (c1 >>> 8) & 0xFF;
                                    int b1 = c1 & 0xFF;
                                    int r = (int)((float)(((c2 >>> 16) & 0xFF) - r1) * frac + (float) r1);
                                    int gr = (int)((float)(((c2 >>> 8) & 0xFF) - g1) * frac + (float) g1);
                                    int bl = (int)((float)((c2 & 0xFF) - b1) * frac + (float) b1);
                                    // Example: from 0xFF0000 to 0x0000FF at frac 0.25, red is 255
                                    // - 63.75 = 191 and blue is 63 after truncation, giving
                                    // 0xFFBF003F; alpha is set separately below.
                                    textColor = (gr << 8) | (0xFF000000 | (r << 16)) | bl;
                                }
                            }
                        }
                        monoPaint.setColor(textColor);
                        monoPaint.setAlpha(alpha);
                        Iterator<String> drawLineIt = lines.iterator();
                        while (drawLineIt.hasNext()) {
                            String line = drawLineIt.next();
                            if (line.length() > 0) {
                                canvas.drawText(line, x, y, monoPaint);
                            }
                            y += lineHeight;
                        }
                        if (hasTransform) canvas.restore();
                    }
                }
            }
        }
    }

    public final void drawOutlinedText(Canvas canvas, String text, float x, float y, int color, int alpha) {
        // Draws a black outline and then the fill at the same spot. Outside a layer fade, the
        // outline alpha is strokeAlphaMin * alpha / 128, never below the fill alpha: 200 and 127
        // give 198. Inside a layer, the layer already applies the global alpha, so strokeAlphaMin
        // is used unscaled.
        if (strokePaint.getStrokeWidth() > 0f) {
            strokePaint.setColor(0xFF000000);
            int strokeAlpha = useLayerAlpha ?
                    UtilsKt.coerceIn(strokeAlphaMin, 0, 255) :
                    UtilsKt.coerceIn((int)((float)(strokeAlphaMin * alpha) / 128f), alpha, 255);
            strokePaint.setAlpha(strokeAlpha);
            canvas.drawText(text, x, y, strokePaint);
        }
        // Colors whose red, green and blue are all 235 or more are drawn as pure white.
        int fillColor = (Color.red(color) >= 235 && Color.green(color) >= 235 && Color.blue(color) >= 235) ? 0xFFFFFFFF : color;
        textPaint.setColor(fillColor);
        textPaint.setAlpha(alpha);
        canvas.drawText(text, x, y, textPaint);
    }

    public final void preloadImage(String url) {
        // Starts one Glide bitmap request for each URL that is neither cached nor pending, and
        // hands the result to ImageLoadCallback together with this view and the URL.
        if (!imageCache.containsKey(url) && !pendingImages.contains(url)) {
            pendingImages.add(url);
            ImageRequest2 req = com.bumptech.glide.Glide.with(this).asBitmap().load(url);
            req.into(new ImageLoadCallback(this, url), null, req, Closer.DEFAULT_EXECUTOR);
        }
    }

    public final void addFixedText(String text, int color, float textSize, int type) {
        // Type 1 lines stack down from the top; other types stack up from the bottom, starting
        // above bottomInsetPx, half the stroke width and the font descent, so descenders stay
        // visible. A row is free when no same-type line younger than 4000 ms sits at exactly that
        // y. With no free row, the line is only counted as dropped.
        textPaint.setTextSize(textSize);
        float textWidth = textPaint.measureText(text);
        textPaint.setTextSize(textSize);
        float rowHeight = trackHeightMultiplier * textSize;
        float safeRowHeight = rowHeight < 1f ? 1f : rowHeight;
        int maxRow = Math.max(1, (int) ((float) getHeight() * areaRatio / safeRowHeight));
        long now = elapsedMs;
        ArrayList<TextItem> filtered = new ArrayList<>();
        for (TextItem item : fixedItems) {
            if (item.type == type && now - item.timeMs < 4000.0f) {
                filtered.add(item);
            }
        }
        ArrayList<Float> usedYList = new ArrayList<>(IterableUtils.collectionSizeOrDefault(filtered, 10));
        for (TextItem item : filtered) {
            usedYList.add(Float.valueOf(item.y));
        }
        Set<Float> usedY = CollectionUtils.toSet(usedYList);
        float fontMetricsDescent = textPaint.getFontMetrics().descent;
        float bottomReserve = strokePaint.getStrokeWidth() / 2f + fontMetricsDescent;
        float baseY = (float) getHeight() - (float) bottomInsetPx - bottomReserve;
        float freeY = -1.0f;
        for (int row = 0; row < maxRow; row++) {
            // Example: height 1080, no inset, 56 px rows, descent 10 and stroke 2 give bottom
            // baselines 1069, 1013 and 957.
            float y = type == 1 ? (row + 1) * safeRowHeight : baseY - row * safeRowHeight;
            if (!usedY.contains(y)) {
                freeY = y;
                break;
            }
        }
        if (freeY < 0.0f) {
            droppedCount++;
        } else {
            fixedItems.add(new TextItem(text, color, textWidth, freeY, elapsedMs, type, textSize, false, null));
            shownCount++;
        }
    }

    public final void clearAll() {
        // Also forgets every row tail, so the next scrolling item takes row 0; mask bitmaps and
        // cached images are kept.
        scrollItems.clear();
        fixedItems.clear();
        fadingItems.clear();
        animatedItems.clear();
        lanes.clear();
        shownCount = 0;
        droppedCount = 0;
        invalidate();
    }
}
