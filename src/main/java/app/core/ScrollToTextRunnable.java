/*
 * Posted task that scrolls a ScrollView vertically so that a TextView sits near the top, leaving a
 * third of padding above it.
 */
package app.core;

import android.widget.ScrollView;
import android.widget.TextView;

public final class ScrollToTextRunnable implements Runnable {
    public final int mode;
    public final ScrollView scrollView;
    public final TextView textView;
    public final int padding;

    public ScrollToTextRunnable(ScrollView scrollView, TextView textView, int padding, int mode) {
        this.mode = mode;
        this.scrollView = scrollView;
        this.textView = textView;
        this.padding = padding;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Both modes compute the same offset: with getTop 300 and padding 90, integer
                // division gives 30 and the view scrolls to 270; with top 10 and padding 60 the
                // result of -10 is clamped to 0.
                int top = textView.getTop() - padding / 3;
                if (top < 0) {
                    top = 0;
                }
                scrollView.scrollTo(0, top);
                return;
            default:
                int top2 = textView.getTop() - padding / 3;
                if (top2 < 0) {
                    top2 = 0;
                }
                scrollView.scrollTo(0, top2);
                return;
        }
    }
}
