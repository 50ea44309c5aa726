package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Mode 0 follows a dropdown popup, mode 1 an anchored popup, and any other mode a danmaku task.
 */
public final class LayoutChangeListener implements View.OnLayoutChangeListener {
    public final int mode;
    public final Object owner;

    public LayoutChangeListener(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.mode) {
            case 0:
                DropdownPopup dropdownPopup = (DropdownPopup) this.owner;
                int margin = dropdownPopup.margin;
                PopupWindow popupWindow = dropdownPopup.window;
                // Pure moves are ignored, and only size changes reposition a showing popup.
                if ((right - left) != (oldRight - oldLeft) || (bottom - top) != (oldBottom - oldTop)) {
                    if (popupWindow.isShowing()) {
                        dropdownPopup.reposition();
                        // The popup is right-aligned to the dropdown and placed above the view.
                        // With widths 400 and 300 and a margin of 8, xOff is 92.
                        int xOff = dropdownPopup.getWidth() - popupWindow.getWidth() - margin;
                        int yOff = -popupWindow.getHeight() - margin;
                        popupWindow.update(view, xOff, yOff, -1, -1);
                    }
                }
                break;
            case 1:
                AnchoredPopup anchoredPopup = (AnchoredPopup) this.owner;
                View anchorView = anchoredPopup.anchorView;
                // Inner sizes exclude the anchor's padding.
                int anchorWidth = anchorView.getWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
                int anchorHeight = anchorView.getHeight() - anchorView.getPaddingBottom() - anchorView.getPaddingTop();
                View contentView = anchoredPopup.contentView;
                int contentOuterWidth = AnchoredPopup.measureWidth(contentView);
                int contentHorizontalPadding = contentView != null ? contentView.getPaddingLeft() + contentView.getPaddingRight() : 0;
                int contentWidth = contentOuterWidth - contentHorizontalPadding;
                // Height including vertical margins, 0 without a view.
                int contentOuterHeight = 0;
                if (contentView != null) {
                    contentOuterHeight = contentView.getHeight();
                    ViewGroup.LayoutParams contentParams = contentView.getLayoutParams();
                    if (contentParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) contentParams;
                        contentOuterHeight += margins.topMargin + margins.bottomMargin;
                    }
                }
                int contentVerticalPadding = contentView != null ? contentView.getPaddingTop() + contentView.getPaddingBottom() : 0;
                int contentHeight = contentOuterHeight - contentVerticalPadding;
                int estimatedWidth = Math.max(AnchoredPopup.measureWidth(anchoredPopup.iconView) + AnchoredPopup.measureWidth(anchoredPopup.labelView), contentWidth);
                View arrowView = anchoredPopup.arrowView;
                int arrowHeight = 0;
                if (arrowView != null) {
                    arrowHeight = arrowView.getHeight();
                    ViewGroup.LayoutParams arrowParams = arrowView.getLayoutParams();
                    if (arrowParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) arrowParams;
                        arrowHeight += margins.topMargin + margins.bottomMargin;
                    }
                }
                // The popup goes above unless the anchor is wider than the content and taller than
                // two arrows plus the content. An arrow of 10 with content of 80 needs a height
                // over 100.
                boolean placeAbove = !(anchorWidth > estimatedWidth && anchorHeight > (arrowHeight * 2) + contentHeight);
                // A task is posted only when the placement flips, and it runs after the current
                // layout pass.
                if (anchoredPopup.aboveAnchor != placeAbove) {
                    anchoredPopup.aboveAnchor = placeAbove;
                    view.post(new ControlsTask(anchoredPopup, 1));
                }
                boolean sizeChanged = (right - left) != (oldRight - oldLeft);
                // Width changes are handled only while the popup is below the anchor.
                if (!anchoredPopup.aboveAnchor && sizeChanged) {
                    view.post(new ControlsTask(anchoredPopup, 2));
                }
                break;
            default:
                DanmakuTask danmakuTask = (DanmakuTask) this.owner;
                // Only height changes trigger a relayout.
                if ((bottom - top) != (oldBottom - oldTop)) {
                    danmakuTask.invoke();
                }
                break;
        }
    }
}
