/*
 * Places a tooltip layout centred above an anchor view within a parent FrameLayout, then shows it.
 * All sizes and window positions are read when run executes, so the result is only right once the
 * three views have been laid out.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public final class AnchorPositionUpdater implements Runnable {
    public final View anchorView;
    public final FrameLayout parentLayout;
    public final LinearLayout tooltipView;
    public final float verticalOffset;

    public AnchorPositionUpdater(View view, FrameLayout frameLayout, LinearLayout linearLayout, float verticalOffset) {
        this.anchorView = view;
        this.parentLayout = frameLayout;
        this.tooltipView = linearLayout;
        this.verticalOffset = verticalOffset;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int[] anchorLocation = new int[2];
        this.anchorView.getLocationInWindow(anchorLocation);
        int[] parentLocation = new int[2];
        this.parentLayout.getLocationInWindow(parentLocation);
        // Anchor x in the parent's coordinates; adding half the anchor width gives the anchor's
        // centre. For example, an anchor at window x 120, a parent at 20 and a width of 60 give
        // 100 + 30 = 130.
        int offsetX = anchorLocation[0] - parentLocation[0];
        int width = (this.anchorView.getWidth() / 2) + offsetX;
        // Centre the tooltip over the anchor, kept inside the parent, and place it above the anchor
        this.tooltipView.setX(UtilsKt.coerceInFloat(width - (this.tooltipView.getWidth() / 2.0f), 0.0f, this.parentLayout.getWidth() - this.tooltipView.getWidth()));
        this.tooltipView.setY((anchorLocation[1] - parentLocation[1]) - this.tooltipView.getHeight() - 8 * this.verticalOffset);
        this.tooltipView.setVisibility(View.VISIBLE);
    }
}
