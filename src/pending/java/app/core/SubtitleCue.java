package app.core;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class SubtitleCue {
    public static final SortComparator2 DEFAULT_STYLE = new SortComparator2(2);
    public final CueSpec cue;
    public final int position;

    public SubtitleCue(SpannableStringBuilder text, Layout.Alignment alignment, float textSize, int textColor, float backgroundColorAlpha, int windowColor, boolean hasBackground, int backgroundColor, int position) {
        // -16777216 is 0xFF000000, used as the fill whenever hasBackground is false.
        int fillColor = hasBackground ? backgroundColor : -16777216;
        // -Float.MAX_VALUE, passed for three dimension arguments alongside two Integer.MIN_VALUE
        // arguments.
        float unsetDimension = -3.4028235E38f;
        this.cue = new CueSpec(text, alignment, null, null, textSize, 0, textColor, backgroundColorAlpha, windowColor, Integer.MIN_VALUE, unsetDimension, unsetDimension, unsetDimension, hasBackground, fillColor, Integer.MIN_VALUE, 0.0f);
        this.position = position;
    }
}
