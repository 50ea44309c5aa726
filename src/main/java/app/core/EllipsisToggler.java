/*
 * Decides, once the text view has been laid out, whether to reveal an expand/collapse toggle icon
 * and a "more" label for a block of text. Both mode values follow the same logic.
 */
package app.core;

import android.text.Layout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class EllipsisToggler implements Runnable {
    public final boolean expanded;
    public final int mode;
    public final TextView moreButton;
    public final TextView text;
    public final ImageView toggleView;

    /**
     * The Object argument is not stored or read.
     */
    public EllipsisToggler(boolean expanded, TextView text, Object obj, ImageView imageView, TextView textView, int mode) {
        this.mode = mode;
        this.expanded = expanded;
        this.text = text;
        this.toggleView = imageView;
        this.moreButton = textView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                boolean isExpanded = this.expanded;
                TextView textView = this.text;
                // When expanded, the controls are shown only if the text runs past 6 lines, so
                // there is something to collapse.
                if (isExpanded) {
                    if (textView.getLineCount() <= 6) {
                        return;
                    }
                } else {
                    // getLayout is null before the view has been laid out; then nothing is shown.
                    Layout layout = textView.getLayout();
                    if (layout == null) {
                        return;
                    }
                    int lineCount = layout.getLineCount() - 1;
                    if (lineCount < 0) {
                        return;
                    }
                    // When collapsed, only an ellipsis on the last visible line shows that text
                    // was cut off; with 0 ellipsized characters the controls stay as they are.
                    int ellipsisCount = layout.getEllipsisCount(lineCount);
                    if (ellipsisCount <= 0) {
                        return;
                    }
                }
                // The views are only ever made visible here, never hidden, so their starting
                // visibility must be set elsewhere.
                this.toggleView.setVisibility(View.VISIBLE);
                this.moreButton.setVisibility(View.VISIBLE);
                return;
            default:
                boolean isExpanded2 = this.expanded;
                TextView textView2 = this.text;
                if (isExpanded2) {
                    if (textView2.getLineCount() <= 6) {
                        return;
                    }
                } else {
                    Layout layout2 = textView2.getLayout();
                    if (layout2 == null) {
                        return;
                    }
                    int lineCount2 = layout2.getLineCount() - 1;
                    if (lineCount2 < 0) {
                        return;
                    }
                    int ellipsisCount2 = layout2.getEllipsisCount(lineCount2);
                    if (ellipsisCount2 <= 0) {
                        return;
                    }
                }
                this.toggleView.setVisibility(View.VISIBLE);
                this.moreButton.setVisibility(View.VISIBLE);
                return;
        }
    }
}
