package app.core;

/**
 * Where a usage bar chart draws: the room kept for the day labels under the bars, the height the
 * tallest bar fills, each entry's slot width, the bars' baseline, the x of the first slot and the
 * room kept for the value labels above the bars.
 */
public final class ChartLayout {
    public final float labelPadding;
    public final float chartHeight;
    public final float slotWidth;
    public final float baseline;
    public final float startX;
    public final float labelHeight;

    public ChartLayout(float labelPadding, float chartHeight, float slotWidth, float baseline, float startX, float labelHeight) {
        this.labelPadding = labelPadding;
        this.chartHeight = chartHeight;
        this.slotWidth = slotWidth;
        this.baseline = baseline;
        this.startX = startX;
        this.labelHeight = labelHeight;
    }
}
