package app.core;

import android.text.Layout;

import androidx.media3.common.text.Cue;
import android.text.SpannableStringBuilder;

public final class SubtitleCue {
    public static final SortComparator2 DEFAULT_STYLE = new SortComparator2(2);
    public final Cue cue;
    public final int position;

    public SubtitleCue(SpannableStringBuilder text, Layout.Alignment alignment, float textSize, int textColor, float backgroundColorAlpha, int windowColor, boolean hasBackground, int backgroundColor, int position) {
        // -16777216 is 0xFF000000, used as the fill whenever hasBackground is false.
        int fillColor = hasBackground ? backgroundColor : -16777216;
        // -Float.MAX_VALUE, passed for three dimension arguments alongside two Integer.MIN_VALUE
        // arguments.
        float unsetDimension = -3.4028235E38f;
        // In the cue's own terms the arguments are: line (textSize, a fraction), line anchor
        // (textColor), position (backgroundColorAlpha) and position anchor (windowColor); the
        // window colour is set only with a background.
        Cue.Builder builder = new Cue.Builder().setText(text).setTextAlignment(alignment).setLine(textSize, 0).setLineAnchor(textColor).setPosition(backgroundColorAlpha).setPositionAnchor(windowColor).setTextSize(unsetDimension, Integer.MIN_VALUE).setSize(unsetDimension).setVerticalType(Integer.MIN_VALUE);
        if (hasBackground) {
            builder.setWindowColor(fillColor);
        }
        this.cue = builder.build();
        this.position = position;
    }
}
