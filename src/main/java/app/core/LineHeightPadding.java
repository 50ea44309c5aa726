/*
 * Line height span that gives each line it covers an ascent of padding pixels above the baseline
 * and no space below it.
 */
package app.core;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

public final class LineHeightPadding implements LineHeightSpan {
    public final int kind;
    public final int padding;

    /**
     * Padding comes first and kind second, the reverse of the field order.
     */
    public LineHeightPadding(int padding, int kind) {
        this.kind = kind;
        this.padding = padding;
    }

    @Override
    public final void chooseHeight(CharSequence text, int start, int end, int spanStartV, int lineHeight, Paint.FontMetricsInt fm) {
        // Both branches set the same metrics, so kind does not change the result.
        switch (kind) {
            case 0:
                {
                    int padding = this.padding;
                    fm.top = -padding;
                    fm.ascent = -padding;
                    fm.descent = 0;
                    fm.bottom = 0;
                    return;
                }
            default:
                {
                    int padding = this.padding;
                    fm.top = -padding;
                    fm.ascent = -padding;
                    fm.descent = 0;
                    fm.bottom = 0;
                    return;
                }
        }
    }
}
