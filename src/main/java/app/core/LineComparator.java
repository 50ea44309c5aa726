package app.core;

import java.util.Comparator;

/**
 * Orders subtitle lines (SubtitleLine) by their start time, earliest first (kind 5: the lines of a
 * downloaded subtitle, BackgroundTask4 kind 5). SubtitleView walks them in this order.
 */
public final class LineComparator implements Comparator {
    public final int kind;

    public LineComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        return CommonUtils.nullsFirstCompare(Double.valueOf(((SubtitleLine) a).startTime), Double.valueOf(((SubtitleLine) b).startTime));
    }
}
