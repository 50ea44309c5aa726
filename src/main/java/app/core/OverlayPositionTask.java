/*
 * Places an overlay anchor view over a container, mapping its point from a fixed design space to
 * screen pixels. run does nothing unless the anchor is still the activity's activeOverlay and the
 * container has been laid out with a positive size.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elvetix.bt.NativePlayerActivity;

public final class OverlayPositionTask implements Runnable {

    public final NativePlayerActivity activity;
    public final LinearLayout anchorView;
    public final FrameLayout containerView;
    public final float fractionX;
    public final float fractionY;

    public OverlayPositionTask(NativePlayerActivity activity, LinearLayout anchorView, FrameLayout containerView, float fractionX, float fractionY) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.containerView = containerView;
        this.fractionX = fractionX;
        this.fractionY = fractionY;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.activity.activeOverlay != this.anchorView || this.containerView.getWidth() <= 0 || this.containerView.getHeight() <= 0) {
            return;
        }
        // Scale the 667x375 design space into the container, centred, and clamp the anchor inside it.
        float fMin = Math.min(this.containerView.getWidth() / 667.0f, this.containerView.getHeight() / 375.0f);
        float width = 667.0f * fMin;
        float height = 375.0f * fMin;
        float width2 = (this.containerView.getWidth() - width) / 2.0f;
        float height2 = (this.containerView.getHeight() - height) / 2.0f;
        // The anchor's centre goes to the scaled point and is then clamped to the letterboxed
        // area. When the anchor is wider than that area, the upper bound is raised to the lower
        // one, pinning the anchor to the left edge. Example: a 1334x1000 container gives scale 2,
        // content 1334x750 and a vertical offset of 125.
        float maxX = (width + width2) - this.anchorView.getWidth();
        this.anchorView.setX(UtilsKt.coerceInFloat((this.fractionX * fMin) + width2 - (this.anchorView.getWidth() / 2.0f), width2, maxX < width2 ? width2 : maxX));
        float maxY = (height + height2) - this.anchorView.getHeight();
        this.anchorView.setY(UtilsKt.coerceInFloat((this.fractionY * fMin) + height2 - (this.anchorView.getHeight() / 2.0f), height2, maxY < height2 ? height2 : maxY));
    }
}
