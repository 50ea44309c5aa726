/*
 * Runnable whose mode picks one action on an AnchoredPopup. Mode 0 hides the controls, 1 syncs the
 * overlay, progress margin, scrubber and hidden views with popup.visible, and 2 redistributes
 * children between two rows by width. Mode 3 starts the fade-in animator, 4 the fade-out animator,
 * and 5 the auto-hide animator followed by a scheduled hide. Any other mode sets the popup state
 * to 2. Each run reads the popup's fields fresh, so the result depends on its state at the moment
 * it runs.
 */
package app.core;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import androidx.media3.ui.DefaultTimeBar;

import com.elvetix.bt.R;

import java.util.ArrayList;

public final class ControlsTask implements Runnable {
    public final int mode;
    public final AnchoredPopup owner;

    public ControlsTask(AnchoredPopup owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.owner.hideControls();
                return;
            case 1: {
                AnchoredPopup popup = this.owner;
                View progress = popup.progress;
                View overlay = popup.overlay;
                if (overlay != null) {
                    // INVISIBLE rather than GONE keeps the overlay's layout space while it is not
                    // shown.
                    overlay.setVisibility(popup.visible ? View.VISIBLE : View.INVISIBLE);
                }
                if (progress != null) {
                    int marginBottom = popup.root.getResources().getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom);
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progress.getLayoutParams();
                    if (layoutParams != null) {
                        // The progress view sits flush at the bottom while visible and is lifted
                        // by the dimension when hidden.
                        layoutParams.bottomMargin = popup.visible ? 0 : marginBottom;
                        progress.setLayoutParams(layoutParams);
                    }
                    if (progress instanceof DefaultTimeBar) {
                        DefaultTimeBar display = (DefaultTimeBar) progress;
                        // The time bar's scrubber: hidden without padding while visible; in the
                        // hidden case, state 1 hides it and state 3 leaves it untouched.
                        if (popup.visible) {
                            display.hideScrubber(true);
                        } else {
                            int state = popup.state;
                            if (state == 1) {
                                display.hideScrubber(false);
                            } else if (state != 3) {
                                display.showScrubber();
                            }
                        }
                    }
                }
                ArrayList hiddenViews = popup.hiddenViews;
                int size = hiddenViews.size();
                for (int index = 0; index < size; index++) {
                    View view = (View) hiddenViews.get(index);
                    // Each tracked view becomes VISIBLE, except one that isHidden reports while
                    // the popup is visible, which becomes INVISIBLE.
                    int visibility = popup.visible && AnchoredPopup.isHidden(view) ? View.INVISIBLE : View.VISIBLE;
                    view.setVisibility(visibility);
                }
                return;
            }
            case 2: {
                AnchoredPopup popup = this.owner;
                ValueAnimator slideAnimator = popup.slideAnimator;
                View moreButton = popup.moreButton;
                View root = popup.root;
                ViewGroup sourceRow = popup.sourceRow;
                ViewGroup targetRow = popup.targetRow;
                // Both rows are required; without either one nothing is moved.
                if (targetRow == null || sourceRow == null) {
                    return;
                }
                // The width available to the rows is the root's width minus its left and right
                // padding.
                int availableWidth = root.getWidth() - root.getPaddingLeft() - root.getPaddingRight();
                // Move all but the last child of the source row to the front of the target row
                while (sourceRow.getChildCount() > 1) {
                    // Taking the second-to-last child each time and inserting it at 0 keeps the
                    // order: source [a, b, c, M] becomes target [a, b, c, ...] with only M left
                    // behind.
                    int index = sourceRow.getChildCount() - 2;
                    View child = sourceRow.getChildAt(index);
                    sourceRow.removeViewAt(index);
                    targetRow.addView(child, 0);
                }
                if (moreButton != null) {
                    moreButton.setVisibility(View.GONE);
                }
                // The needed width is firstView plus every target child except the last one, which
                // is left out of the count.
                int totalWidth = AnchoredPopup.measureWidth(popup.firstView);
                int movableCount = targetRow.getChildCount() - 1;
                for (int index = 0; index < movableCount; index++) {
                    totalWidth += AnchoredPopup.measureWidth(targetRow.getChildAt(index));
                }
                // If everything fits, the more button stays hidden, and the slide animator starts
                // only when lastView is visible and the slide is not already running, cancelling
                // the hide animator first.
                if (totalWidth <= availableWidth) {
                    View lastView = popup.lastView;
                    if (lastView != null && lastView.getVisibility() == View.VISIBLE && !slideAnimator.isStarted()) {
                        popup.hideAnimator.cancel();
                        slideAnimator.start();
                    }
                    return;
                }
                // Otherwise the more button is shown and its width is added, since it now takes
                // room in the row.
                if (moreButton != null) {
                    moreButton.setVisibility(View.VISIBLE);
                    totalWidth += AnchoredPopup.measureWidth(moreButton);
                }
                // Collect leading children until the rest fits
                ArrayList overflow = new ArrayList();
                // With 300 available, 400 needed and leading children of 80 and 50, removing 80
                // leaves 320, still too wide, and removing 50 leaves 270, so two children move
                // back.
                for (int index = 0; index < movableCount; index++) {
                    View child = targetRow.getChildAt(index);
                    totalWidth -= AnchoredPopup.measureWidth(child);
                    overflow.add(child);
                    if (totalWidth <= availableWidth) {
                        break;
                    }
                }
                if (!overflow.isEmpty()) {
                    targetRow.removeViews(0, overflow.size());
                    for (int index = 0; index < overflow.size(); index++) {
                        // Each moved view goes just before the source row's last child, keeping
                        // the overflow in its original order ahead of that child.
                        int insertIndex = sourceRow.getChildCount() - 1;
                        sourceRow.addView((View) overflow.get(index), insertIndex);
                    }
                }
                return;
            }
            case 3:
                this.owner.fadeInAnimator.start();
                return;
            case 4:
                this.owner.fadeOutAnimator.start();
                return;
            case 5: {
                AnchoredPopup popup = this.owner;
                ValueAnimator callback = popup.autoHideAnimator;
                callback.start();
                // After the auto-hide animation starts, autoHideView is scheduled to hide after
                // 2000 ms.
                popup.scheduleHide(popup.autoHideView, 2000L);
                return;
            }
            default:
                // Unknown modes fall back to setting the popup state to 2.
                this.owner.setState(2);
                return;
        }
    }
}
