/*
 * Draws a per-day usage bar chart from a list of DayStats. computeLayout derives the slot width,
 * baseline and left margin from the view size and a density unit. onDraw scales every bar against
 * the largest value in entries, labels each bar through drawLabel and writes a date under it
 * through formatName. The density unit is the screen width divided by 960, so AppContextHolder
 * must already hold a positive screen width when the view is built.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.elvetix.bt.R;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Mode 0 draws a pair of bars per entry from playbackMs and nonPlaybackMs. Any other mode draws one
 * traffic (received + sent bytes) bar per entry.
 */
public final class UsageChartView2 extends View {
    public final int mode;
    /**
     * Holds DayStats items, cast in onDraw, and starts empty. An empty list draws nothing.
     */
    public List entries;
    public final Paint barPaint;
    public final Paint labelPaint;
    public final float density;

    public UsageChartView2(Context context, int i) {
        super(context);
        this.mode = i;
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        this.barPaint = paint;
        Paint paint2 = new Paint(1);
        AppPrefs appPrefs = AppPrefs.INSTANCE;
        boolean isLightTheme = AppPrefs.isLightTheme();
        // Label colour follows the theme at construction time. Mode 0 sets it again on each draw.
        int i2 = 1929379840;
        if (!isLightTheme) {
            i2 = -1375731713;
        }
        paint2.setColor(i2);
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        // Text size is 10 units of the 960-pixel-wide base, e.g. 20 px on a 1920 px wide screen.
        paint2.setTextSize(width / 960.0f * 10.0f);
        this.labelPaint = paint2;
        int width2 = AppContextHolder.screenWidthPx;
        if (width2 <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        // The same unit scales all spacing in this view; e.g. a 1920 px width gives 2.0.
        this.density = width2 / 960.0f;
        this.entries = EmptyList.INSTANCE;
    }

    /**
     * Centres str horizontally on f, with its baseline 2 density units above f2. Bit 16 of the
     * flags replaces the colour with -1, which means keep the paint's current colour. Empty text
     * draws nothing, and the previous paint colour is restored afterwards.
     */
    public static void drawLabel(UsageChartView2 usageChartView2, Canvas canvas, String str, float f, float f2, int i, int i2) {
        if ((i2 & 16) != 0) {
            i = -1;
        }
        Paint paint = usageChartView2.labelPaint;
        if (str.length() == 0) {
            return;
        }
        int color = paint.getColor();
        if (i != -1) {
            paint.setColor(i);
        }
        canvas.drawText(str, f - (paint.measureText(str) / 2), f2 - (usageChartView2.density * 2) - (paint.getTextSize() * 0), paint);
        paint.setColor(color);
    }

    /**
     * Drops everything from an '@' at index 1 or later, then splits on '-'. With exactly three
     * parts it returns the second and third joined by '/', e.g. "aa-bb-cc@t" becomes "bb/cc"; any
     * other part count returns the trimmed text unchanged.
     */
    public static String formatName(String date) {
        UtilsKt.checkParameterIsNotNull("id", date);
        int atIndex = StringUtils2.indexOf(date, '@', 0, 6);
        if (atIndex > 0) {
            String substring = date.substring(0, atIndex);
            UtilsKt.checkNotNullParam("substring(...)", substring);
            date = substring;
        }
        List parts = StringUtils2.split(date, new char[]{'-'});
        return parts.size() == 3 ? parts.get(1) + "/" + parts.get(2) : date;
    }

    /** A day's traffic, received and sent. */
    public static long trafficBytes(DayStats day) {
        return day.rxBytes + day.txBytes;
    }

    /**
     * Sets a 14-unit strip at the bottom for dates, with the baseline above it. Label room is 4
     * units plus two text heights, and top is floored at 1. Slots share the width evenly, capped
     * at 60 units, and the group is centred. E.g. width 800, density 2 and 5 entries give 160,
     * capped to 120; the group is 600 wide, starting at 100.
     */
    public final ChartLayout computeLayout() {
        float paddingLabel = this.density * 14;
        float labelH = (4 * this.density) + (this.labelPaint.getTextSize() * 2);
        float baseline = getHeight() - paddingLabel;
        float top = baseline - ((this.density * 2) + labelH);
        if (top < 1) {
            top = 1.0f;
        }
        float slotW = (60 * this.density);
        int slotCount = entries.size();
        // A count of 0 is treated as 1 so the division never divides by zero.
        float candidateW = getWidth() / (slotCount < 1 ? 1 : slotCount);
        if (candidateW > slotW) {
            candidateW = slotW;
        }
        float groupW = entries.size() * candidateW;
        float offsetX = (getWidth() - groupW) / 2;
        float startX = offsetX < 0 ? 0.0f : offsetX;
        ChartLayout layout = new ChartLayout(paddingLabel, top, candidateW, baseline, startX, labelH);
        return layout;
    }

    /**
     * Values of zero or less return "0". Otherwise the value is truncated to whole minutes, e.g.
     * 5,430,000 ms gives 90 minutes, formatted with the hours-and-minutes string as 1 and 30.
     * Under an hour only minutes are used, so 59,999 ms formats 0 minutes.
     */
    public String formatDuration(long durationMs) {
        if (durationMs <= 0) {
            return "0";
        }
        int totalMin = (int) (durationMs / 60000);

        int h = totalMin / 60;
        int m = totalMin % 60;
        if (h > 0) {
            String formatted = getContext().getString(R.string.usage_duration_hm, h, m);
            UtilsKt.checkNotNullParam("getString(...)", formatted);
            return formatted;
        } else {
            String formatted = getContext().getString(R.string.usage_duration_m, m);
            UtilsKt.checkNotNullParam("getString(...)", formatted);
            return formatted;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                UtilsKt.checkParameterIsNotNull("canvas", canvas);
                if (!entries.isEmpty()) {
                    ChartLayout layout = computeLayout();
                    float baseline = layout.baseline;
                    float slotW = layout.slotWidth;
                    Iterator iterator = entries.iterator();
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    DayStats dayStats0 = (DayStats) iterator.next();
                    long localMax = dayStats0.playbackMs;
                    long btMax = dayStats0.nonPlaybackMs;
                    // The maximum covers both series across all days, so both bar kinds share one
                    // vertical scale. It is floored at 1 to keep the division valid when every
                    // value is 0.
                    long maxMs = Math.max(localMax, btMax);
                    while (iterator.hasNext()) {
                        DayStats day = (DayStats) iterator.next();
                        long localMsMax = day.playbackMs;
                        long btMsMax = day.nonPlaybackMs;
                        long dayMax = Math.max(localMsMax, btMsMax);
                        if (maxMs < dayMax) {
                            maxMs = dayMax;
                        }
                    }
                    if (maxMs < 1) {
                        maxMs = 1;
                    }
                    // Margin is 22% of the slot (at least 2 px) and the gap between the pair is 5%
                    // (at least 1 px). For a 120 px slot: margin 26.4, gap 6, and each bar (93.6 −
                    // 6) / 2 = 43.8.
                    float baseBarW = 0.22f * slotW;
                    if (baseBarW < 2) {
                        baseBarW = 2.0f;
                    }
                    float barGap = 0.05f * slotW;
                    if (barGap < 1) {
                        barGap = 1.0f;
                    }
                    Iterator iterator2 = entries.iterator();
                    int i = 0;
                    while (iterator2.hasNext()) {
                        int i2 = i + 1;
                        DayStats day = (DayStats) iterator2.next();
                        // Each pair starts half a margin into its slot, and the two bars split
                        // what is left of the slot after the margin and the gap.
                        float slotLeft = (baseBarW / 2) + ((i * slotW) + layout.startX);
                        float innerW = slotW - baseBarW;
                        float localBarW = (innerW - barGap) / 2;
                        long localMs = day.playbackMs;
                        long btMs = day.nonPlaybackMs;
                        // Bar height is value / maxMs of chartHeight, so the day holding the
                        // maximum reaches the full chart height.
                        float localH = (layout.chartHeight * localMs / maxMs);
                        float btH = (layout.chartHeight * btMs / maxMs);
                        Paint paint = this.barPaint;
                        paint.setColor(-11549705);
                        canvas.drawRect(slotLeft, (layout.baseline - localH), slotLeft + localBarW, layout.baseline, paint);
                        float rightStart = slotLeft + localBarW + barGap;
                        paint.setColor(-18611);
                        canvas.drawRect(rightStart, (layout.baseline - btH), rightStart + localBarW, layout.baseline, paint);
                        String localLabel = formatDuration(localMs);
                        float labelCenterOffsetX = localBarW / 2;
                        float labelCenterX = slotLeft + labelCenterOffsetX;
                        // Flag 32 leaves bit 16 clear, so each duration label takes its bar's
                        // colour.
                        drawLabel(this, canvas, localLabel, labelCenterX, (baseline - localH), -11549705, 32);
                        String btLabel = formatDuration(btMs);
                        float btLabelX = rightStart + labelCenterOffsetX;
                        drawLabel(this, canvas, btLabel, btLabelX, (baseline - btH), -18611, 32);
                        Paint datePaint = this.labelPaint;
                        // Restores the theme label colour before each date, because the same paint
                        // also draws the coloured duration labels.
                        boolean isLightTheme = AppPrefs.INSTANCE.isLightTheme();
                        datePaint.setColor(isLightTheme ? 1929379840 : -1375731713);
                        String name = formatName(day.day);
                        if (name.length() > 0) {
                            // The date is centred across the pair's combined width and drawn 2
                            // units above the view's bottom.
                            canvas.drawText(name, ((innerW - datePaint.measureText(name)) / 2.0f) + slotLeft, (getHeight() - (2 * this.density)), datePaint);
                        }
                        i = i2;
                    }
                }
                return;
            default:
                UtilsKt.checkParameterIsNotNull("canvas", canvas);
                if (!entries.isEmpty()) {
                    ChartLayout layout = computeLayout();
                    float f = layout.slotWidth;
                    Iterator it = entries.iterator();
                    if (!it.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // Bars scale against the day with the most traffic, floored at 1 when all days
                    // are 0.
                    long maxBytes = trafficBytes((DayStats) it.next());
                    while (it.hasNext()) {
                        long b = trafficBytes((DayStats) it.next());
                        if (maxBytes < b) {
                            maxBytes = b;
                        }
                    }
                    if (maxBytes < 1) {
                        maxBytes = 1;
                    }
                    // An inset of 18% of the slot, at least 1 px, is split evenly on both sides of
                    // the single bar.
                    float f3 = 0.18f * f;
                    if (f3 < 1) {
                        f3 = 1.0f;
                    }
                    Iterator it2 = entries.iterator();
                    int n = 0;
                    while (it2.hasNext()) {
                        int nextIndex = n + 1;
                        DayStats dayStats = (DayStats) it2.next();
                        float f5 = ((n * f) + layout.startX) + (f3 / 2);
                        float f6 = f - f3;
                        float barH = layout.chartHeight * trafficBytes(dayStats) / maxBytes;

                        Paint paint = this.barPaint;
                        paint.setColor(-8271996);
                        canvas.drawRect(f5, layout.baseline - barH, f5 + f6, layout.baseline, paint);

                        long bytes = trafficBytes(dayStats);
                        String trafficLabel;
                        // Zero traffic gives an empty label, which drawLabel skips. Traffic is
                        // shown in MiB, switching to GiB with one decimal from 1024 MiB: 3,145,728
                        // bytes gives "3M" and 2,147,483,648 gives "2.0G". String.format uses the
                        // default locale's decimal separator.
                        if (bytes <= 0) {
                            trafficLabel = "";
                        } else {
                            double mb = bytes / 1048576.0;
                            if (mb >= 1024) {
                                trafficLabel = String.format("%.1fG", mb / 1024.0);
                            } else {
                                trafficLabel = String.format("%.0fM", mb);
                            }
                        }
                        float labelCenterX = (f6 / 2) + f5;
                        // Flags 48 include bit 16, so the colour argument 0 is replaced and the
                        // label keeps labelPaint's current colour.
                        drawLabel(this, canvas, trafficLabel, labelCenterX, layout.baseline - barH, 0, 48);

                        String name = formatName(dayStats.day);
                        if (name.length() > 0) {
                            // Here the date is left-aligned at the bar's start, not centred as in
                            // mode 0, and uses labelPaint's colour unchanged.
                            canvas.drawText(name, f5, getHeight() - (2 * this.density), this.labelPaint);
                        }
                        n = nextIndex;
                    }
                }
                return;
        }
    }

}
