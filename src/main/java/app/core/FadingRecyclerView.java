/*
 * A RecyclerView that reads its scroll-deceleration, fading-edge and scrollbar settings from
 * AppPrefs when it is constructed, and scales pixel sizes by screen width relative to 960 px. Each
 * fading edge has a strength of either 0 or 1, and is shown only while content can still scroll
 * toward that edge. When clipToPadding is off, the padding-offset overrides let the fade extend
 * into the padding. focusItem scrolls a bound item into view through scrollViewIntoView; if the
 * item has no bound holder, it jumps to the position and posts a TaskRunnable4.
 * AppContextHolder.screenWidthPx must be set before construction, or the apply methods throw.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import com.elvetix.bt.R;

/**
 * RecyclerView 子类，提供上下渐隐边缘效果、可配置的滚动条和减速滚动。
 */
public final class FadingRecyclerView extends RecyclerView {
    /**
     * Built once in the constructor from the preference value; later preference changes do not
     * reach it unless a new instance is created.
     */
    public final DecelerateInterpolator scrollInterpolator;
    /**
     * Number of pixels by which the top fade is moved upward when padding is not clipped;
     * getTopPaddingOffset returns it negated.
     */
    public int topFadeInset;

    @Override
    public final float getBottomFadingEdgeStrength() {
        if (!isVerticalFadingEdgeEnabled())
            return 0.0f;
        // Content that fits entirely inside the viewport gets no bottom fade.
        if (computeVerticalScrollRange() <= computeVerticalScrollExtent())
            return 0.0f;
        // The strength is binary: full fade while content remains below, and none once the end is
        // reached.
        return canScrollVertically(1) ? 1.0f : 0.0f;
    }

    @Override
    public final int getBottomPaddingOffset() {
        // With padding unclipped, the bottom fade area grows by the bottom padding, so the fade is
        // drawn over the padding rather than above it.
        return getClipToPadding() ? 0 : getPaddingBottom();
    }

    public final int getTopFadeInset() {
        return topFadeInset;
    }

    @Override
    public final float getTopFadingEdgeStrength() {
        if (!isVerticalFadingEdgeEnabled())
            return 0.0f;
        // The top fade appears only when the list can scroll back up.
        return canScrollVertically(-1) ? 1.0f : 0.0f;
    }

    @Override
    public final int getTopPaddingOffset() {
        // A negative offset raises the top of the fade region by topFadeInset pixels.
        return getClipToPadding() ? 0 : -topFadeInset;
    }

    @Override
    public final boolean isPaddingOffsetRequired() {
        // The framework reads the two padding offsets only when this returns true, which matches
        // their returning 0 whenever clipping is on.
        return !getClipToPadding();
    }

    @Override
    public final void smoothScrollBy(int dx, int dy) {
        // Forwards with scrollInterpolator, so these scrolls use the configured deceleration.
        smoothScrollBy(dx, dy, scrollInterpolator);
    }

    public FadingRecyclerView(Context context) {
        super(context, null, R.attr.tvRecyclerViewStyle);
        AppPrefs ap = AppPrefs.INSTANCE;
        // The stored value defaults to 1.0 and is clamped to 0.7..2.5, so a stored 3.0 gives a
        // factor of 2.5.
        float factor = (float) UtilsKt.coerceInDouble(AppPrefs.getDoublePref(1.0, "scroll_decelerate_factor"), 0.7, 2.5);
        this.scrollInterpolator = new DecelerateInterpolator(factor);
        // Both calls read screenWidthPx, so construction fails with IllegalStateException until
        // the screen width has been initialised.
        applyScrollbarStyle();
        applyFadingEdge();
    }

    public final void applyFadingEdge() {
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0)
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        // Sizes are designed for a 960 px wide screen; for example, a 1920 px width gives a scale
        // of 2.0.
        float scale = screenWidth / 960.0f;
        AppPrefs ap = AppPrefs.INSTANCE;
        boolean enabled = AppPrefs.getBoolPref("fading_edge_enabled", false);
        if (enabled) {
            setVerticalFadingEdgeEnabled(true);
            // The length defaults to 40 and is clamped to 10..120 before scaling, so 40 on a 1920
            // px screen gives an 80 px fade.
            setFadingEdgeLength((int) (UtilsKt.coerceInInt(AppPrefs.getIntPref("fading_edge_length", 40), 10, 120) * scale));
        } else {
            setVerticalFadingEdgeEnabled(false);
            // When disabled, the length is also set to zero, so no fade area is kept.
            setFadingEdgeLength(0);
        }
    }

    public final void setTopFadeInset(int i) {
        this.topFadeInset = i;
    }

    public final void applyScrollbarStyle() {
        int screenWidth = AppContextHolder.screenWidthPx;
        if (screenWidth <= 0)
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        float scale = screenWidth / 960.0f;
        AppPrefs ap = AppPrefs.INSTANCE;
        // z becomes the scrollbar-fading flag: it stays true unless the always-visible preference
        // turns fading off.
        boolean z = true;
        boolean enabled = AppPrefs.getBoolPref("scrollbar_enabled", true);
        if (enabled) {
            setVerticalScrollBarEnabled(true);
            setScrollBarStyle(33554432);
            boolean alwaysVisible = AppPrefs.getBoolPref("scrollbar_always_visible", true);
            if (alwaysVisible)
                z = false;
            setScrollbarFadingEnabled(z);
            // setVerticalScrollbarThumbDrawable needs API 29; on older releases the platform's
            // default thumb is kept.
            if (Build.VERSION.SDK_INT >= 29) {
                GradientDrawable thumb = new GradientDrawable();
                boolean lightTheme = AppPrefs.isLightTheme();
                // The thumb colour depends on whether the light theme is active.
                DrawableUtils.applyRoundedFill(scale, 3.0f, thumb, lightTheme ? 520093696 : 872415231);
                // The thumb is 4 px wide at 960 px (8 px at 1920 px); its height is 0 so the
                // scrollbar decides the length.
                thumb.setSize((int) (4 * scale), 0);
                setVerticalScrollbarThumbDrawable(thumb);
            }
        } else {
            setVerticalScrollBarEnabled(false);
        }
    }

    public final void focusItem(int index) {
        // Without a bound holder, the index is passed to scrollToPosition and the rest is handed to a posted
        // TaskRunnable4.
        ViewHolder viewHolder = findViewHolderForLayoutPosition(index);
        if (viewHolder != null) {
            View itemView = viewHolder.itemView;
            scrollViewIntoView(itemView);
        } else {
            // Jumps without animation so the layout can bind the item; the follow-up work runs
            // from the posted task on a later turn of the message loop.
            scrollToPosition(index);
            post(new TaskRunnable4(index, 16, this));
        }
    }

    /**
     * 将指定 View 滚入可视区域并请求焦点。
     * 仅在 View 超出边界时才滚动，避免不必要的位移。
     */
    public final void scrollViewIntoView(View view) {
        LayoutManager layoutManager = getLayoutManager();
        int dy = 0;
        if (layoutManager != null) {
            // Decorated bounds include item decorations, so spacing added by decorations also
            // counts as needing to be visible.
            int top = layoutManager.getDecoratedTop(view);
            int bottom = layoutManager.getDecoratedBottom(view);
            int visibleTop = getPaddingTop();
            int visibleBottom = getHeight() - getPaddingBottom();
            // For example, with visibleTop 20 and an item top of 5, dy is -15 and the list scrolls
            // up 15 px; if the item is taller than the viewport, aligning its top wins.
            if (top < visibleTop)
                dy = top - visibleTop;
            else if (bottom > visibleBottom)
                dy = bottom - visibleBottom;
        }
        if (dy != 0)
            scrollBy(0, dy);
        // Focus is requested even when no scroll was needed or there is no layout manager.
        view.requestFocus();
    }
}
