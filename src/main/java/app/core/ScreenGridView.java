package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Grid with pref-driven scrollbar and fading edge, row-based scroll metrics
 * and per-direction window alignment.
 */
public final class ScreenGridView extends VerticalGridView {

    /** D-pad left, right, up and down key codes. */
    public static final int[] DIRECTION_KEY_CODES = {21, 22, 19, 20};

    /**
     * Row metrics divide by this value, and anything below 1 counts as 1. Change it through
     * setColumns so the layout's column count stays in step.
     */
    public int columnCount = 4;
    public ItemSource onLeftEdge = new PreferenceSupplier(19);
    public ItemSource onTopEdge = new PreferenceSupplier(19);
    public ItemSource onRightEdge;
    public ItemSource onBottomEdge;
    public ItemSource onNavigate = new PreferenceSupplier(19);
    public ItemSource navigationItemCount;
    // Extends the top fading edge above paddingTop when clipToPadding is off.
    public int topFadeInset;

    // Scales the duration of the grid's smooth scrolls; 2.0 takes twice as long.
    public float smoothScrollSpeedFactor = 1f;

    public ScreenGridView(Context context) {
        super(context);
        setNumColumns(4);
        setWindowAlignment(3);
        setWindowAlignmentOffsetPercent(33f);
        // The stored factor is clamped to [0.7, 2.5] before use. For example, a stored 3.0 is
        // applied as 2.5.
        double decelerate = AppPrefs.INSTANCE.getDoublePref(1.0,
                "scroll_decelerate_factor");
        setSmoothScrollSpeedFactor(
            (float) (UtilsKt.coerceInDouble(decelerate, 0.7, 2.5)));
        setItemAlignmentOffsetPercent(0);
        // Both apply calls throw until AppContextHolder.screenWidthPx is positive, so ScreenAdapter must
        // be set up before this view is constructed.
        applyScrollbar();
        applyFadingEdge();

        setOnKeyInterceptListener(new ForwardingAction(20, this));
    }

    public final void setSmoothScrollSpeedFactor(float factor) {
        this.smoothScrollSpeedFactor = factor;
    }

    /**
     * The grid's own moves scroll through here. The duration is RecyclerView's default one (300 ms
     * plus 300 per container length, at most 2000) times smoothScrollSpeedFactor.
     */
    @Override
    public void smoothScrollBy(int dx, int dy) {
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        boolean horizontal = absDx > absDy;
        int containerSize = horizontal ? getWidth() : getHeight();
        if (containerSize <= 0) {
            super.smoothScrollBy(dx, dy);
            return;
        }
        float absDelta = horizontal ? absDx : absDy;
        int duration = Math.min((int) ((absDelta / containerSize + 1) * 300), 2000);
        smoothScrollBy(dx, dy, null, (int) (duration * smoothScrollSpeedFactor));
    }

    /**
     * Every item of the grid carries the grid layout manager's own layout params, as the newer
     * leanback checks; a plain RecyclerView.LayoutParams, such as a page bar's, is converted when
     * the item is laid out.
     */
    @Override
    protected final boolean checkLayoutParams(ViewGroup.LayoutParams params) {
        return super.checkLayoutParams(params) && params.getClass() != RecyclerView.LayoutParams.class;
    }

    @Override
    public final boolean canScrollVertically(int direction) {
        // Only upward scrolling uses the test on the view at index 0. Downward scrolling keeps the
        // default answer.
        if (direction >= 0) {
            return super.canScrollVertically(direction);
        }
        if (getChildCount() == 0) {
            return false;
        }
        // Upward scrolling is possible while the view at index 0 sits above paddingTop.
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager != null) {
            View first = layoutManager.getChildAt(0);
            if (first != null) {
                return first.getTop() < getPaddingTop();
            }
        }
        // With no layout manager, or no view at index 0, upward scrolling is still reported as
        // possible.
        return true;
    }

    /**
     * Scroll extent, offset and range are reported in rows rather than pixels.
     */
    @Override
    public final int computeVerticalScrollExtent() {
        // The extent is the number of rows with any visible part. For example, rows 2 to 5 visible
        // gives 4.
        int firstRow = findVisibleEdgeRow(true);
        if (firstRow == -1) return 0;
        int lastRow = findVisibleEdgeRow(false);
        return (lastRow - firstRow) + 1;
    }

    @Override
    public final int computeVerticalScrollOffset() {
        int off = findVisibleEdgeRow(true);
        // A result of -1, meaning no visible row, is reported as offset 0.
        return off < 0 ? 0 : off;
    }

    @Override
    public final int computeVerticalScrollRange() {
        Adapter adapter = getAdapter();
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        int columns = columnCount < 1 ? 1 : columnCount;
        if (itemCount == 0) {
            return 0;
        }
        // This is ceiling division. For example, 10 items in 4 columns gives 3 rows.
        return (itemCount + columns - 1) / columns;
    }

    /**
     * Applies the fading_edge_* prefs, scaling the length by the screen size.
     */
    public final void applyFadingEdge() {
        int screenSize = AppContextHolder.screenWidthPx;
        if (screenSize <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        // The scale is relative to 960. A screenSize of 1920 gives 2.0, so the default length of
        // 40 becomes 80 pixels.
        float scale = screenSize / 960.0F;
        if (AppPrefs.INSTANCE.getBoolPref("fading_edge_enabled", false)) {
            setVerticalFadingEdgeEnabled(true);
            // The stored length is clamped to [10, 120] before scaling.
            int lengthBase = UtilsKt.coerceInInt(
                    AppPrefs.INSTANCE.getIntPref("fading_edge_length", 40), 10, 120);
            setFadingEdgeLength((int) (lengthBase * scale));
        } else {
            setVerticalFadingEdgeEnabled(false);
            setFadingEdgeLength(0);
        }
    }

    @Override
    public float getBottomFadingEdgeStrength() {
        if (!isVerticalFadingEdgeEnabled()) return 0f;
        // The bottom fade shows while the last visible row is above the grid's last row.
        int lastRow = findVisibleEdgeRow(false);
        return lastRow != -1 && lastRow < computeVerticalScrollRange() - 1
            ? 1f : 0f;
    }

    @Override
    public float getTopFadingEdgeStrength() {
        if (!isVerticalFadingEdgeEnabled()) return 0f;
        return canScrollVertically(-1) ? 1f : 0f;
    }

    @Override
    public int getTopPaddingOffset() {
        // A negative offset extends the top fade topFadeInset pixels above the padding edge.
        return getClipToPadding() ? 0 : -topFadeInset;
    }

    @Override
    public int getBottomPaddingOffset() {
        // The bottom fade reaches through the whole bottom padding.
        return getClipToPadding() ? 0 : getPaddingBottom();
    }

    /**
     * Padding offsets apply to the fading edges only when clipToPadding is off.
     */
    @Override
    public final boolean isPaddingOffsetRequired() {
        return !getClipToPadding();
    }

    public final int getColumnCount() {
        return columnCount;
    }

    public final ItemSource getNavigationItemCount() {
        return navigationItemCount;
    }

    public final ItemSource getOnBottomEdge() {
        return onBottomEdge;
    }

    public final ItemSource getOnLeftEdge() {
        return onLeftEdge;
    }

    public final ItemSource getOnNavigate() {
        return onNavigate;
    }

    public final ItemSource getOnRightEdge() {
        return onRightEdge;
    }

    public final ItemSource getOnTopEdge() {
        return onTopEdge;
    }

    public final int getTopFadeInset() {
        return topFadeInset;
    }

    public final void setColumns(int columns) {
        this.columnCount = columns;
        setNumColumns(columns);
    }

    public final void setNavigationItemCount(ItemSource navigationItemCount) {
        this.navigationItemCount = navigationItemCount;
    }

    public final void setOnBottomEdge(ItemSource onBottomEdge) {
        this.onBottomEdge = onBottomEdge;
    }

    public final void setOnLeftEdge(ItemSource onLeftEdge) {
        this.onLeftEdge = onLeftEdge;
    }

    public final void setOnNavigate(ItemSource onNavigate) {
        this.onNavigate = onNavigate;
    }

    public final void setOnRightEdge(ItemSource onRightEdge) {
        this.onRightEdge = onRightEdge;
    }

    public final void setOnTopEdge(ItemSource onTopEdge) {
        this.onTopEdge = onTopEdge;
    }

    public final void setTopFadeInset(int topFadeInset) {
        this.topFadeInset = topFadeInset;
    }

    /**
     * Apply the scrollbar enabled/style/thumb from prefs.
     */
    public final void applyScrollbar() {
        int screenSize = AppContextHolder.screenWidthPx;
        if (screenSize <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized \u2014 call init(context) first");
        }
        float scale = screenSize / 960.0F;
        if (AppPrefs.INSTANCE.getBoolPref("scrollbar_enabled", true)) {
            setVerticalScrollBarEnabled(true);
            setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            boolean alwaysVisible = AppPrefs.INSTANCE.getBoolPref(
                "scrollbar_always_visible", true);
            // When alwaysVisible is true, the scrollbar never fades out.
            setScrollbarFadingEnabled(!alwaysVisible);

            // setVerticalScrollbarThumbDrawable requires API 29; older API
            // levels keep the system-default scrollbar drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Semi-transparent white thumb
                GradientDrawable thumb = new GradientDrawable();
                thumb.setColor(0x55FFFFFF);
                thumb.setCornerRadius(3f * scale);
                // The thumb width scales with the screen. For example, scale 2.0 gives 8 pixels.
                thumb.setSize((int) (4 * scale), 0);
                setVerticalScrollbarThumbDrawable(thumb);
            }
        } else {
            setVerticalScrollBarEnabled(false);
        }
    }

    /**
     * Returns the lowest adapter position whose view lies entirely within the
     * padded viewport, else the lowest partially visible one, or -1.
     */
    public final int findFullyVisiblePosition() {
        int childCount = getChildCount();
        int pTop = getPaddingTop();
        int pBottom = getHeight() - getPaddingBottom();

        // This collects the adapter position and vertical bounds of each attached child. Children
        // whose position is -1 are skipped.
        IntRange intRange = UtilsKt.exclusiveRange(0, childCount);
        ArrayList<RowBounds> rows = new ArrayList<>();
        Iterator iterator = intRange.iterator();
        while (((IntIterator) iterator).hasNext) {
            View child = getChildAt(((IntIterator) iterator).nextInt());
            int pos = getChildAdapterPosition(child);
            Integer num = (pos == -1) ? null : Integer.valueOf(pos);
            RowBounds rowBounds = num == null
                    ? null : new RowBounds(num, child.getTop(), child.getBottom());
            if (rowBounds != null) {
                rows.add(rowBounds);
            }
        }

        int firstFullRow = -1;
        int firstPartialRow = -1;
        for (RowBounds entry : rows) {
            int index = entry.index;
            int top = entry.top;
            int bottom = entry.bottom;
            // A child that only touches a padded edge counts as outside.
            if (bottom <= pTop || top >= pBottom) {
                continue;
            }
            if (firstPartialRow == -1 || index < firstPartialRow) {
                firstPartialRow = index;
            }
            if (top >= pTop && bottom <= pBottom) {
                if (firstFullRow == -1 || index < firstFullRow) {
                    firstFullRow = index;
                }
            }
        }
        // A fully visible child wins over a partially visible one, even when the partial one has a
        // lower position.
        if (firstFullRow != -1) {
            return firstFullRow;
        }
        return firstPartialRow;
    }

    public final void alignPosition(int position, boolean downAlign) {
        // Before layout the height is 0, and the percent computed below would divide by it.
        if (getHeight() == 0) return;

        ViewHolder vh = findViewHolderForLayoutPosition(position);
        View child = vh != null ? vh.itemView : null;
        // If the target has no view, the selected position's view is used instead. If neither has
        // a view, the alignment is left unchanged.
        if (child == null) {
            ViewHolder fallbackVh = findViewHolderForLayoutPosition(getSelectedPosition());
            child = fallbackVh != null ? fallbackVh.itemView : null;
            if (child == null) return;
        }

        // Per-direction inset so up/down can be tuned independently.
        // downAlign=true reads directional_down_edge_inset_dp;
        // downAlign=false reads directional_up_edge_inset_dp.
        int edgeInsetDp;
        if (downAlign) {
            Integer value = AppPrefs.INSTANCE.getIntPref(
                "directional_down_edge_inset_dp", 0);
            // Only values listed in AppPrefs.offsetSteps are accepted. Any other stored value
            // becomes 0.
            edgeInsetDp = ArrayUtils.contains(value, AppPrefs.offsetSteps)
                ? value : 0;
        } else {
            Integer value = AppPrefs.INSTANCE.getIntPref(
                "directional_up_edge_inset_dp", 0);
            edgeInsetDp = ArrayUtils.contains(value, AppPrefs.offsetSteps)
                ? value : 0;
        }
        float density = getResources().getDisplayMetrics().density;
        // The dp-to-pixel conversion truncates. For example, 12 dp at density 2.75 gives 33
        // pixels.
        int edgeInsetPx = (int) (edgeInsetDp * density);

        // Up-alignment moves the top edge down by the inset, and down-alignment moves the bottom
        // edge up by the inset.
        int pTop = getPaddingTop()
                + (downAlign ? 0 : edgeInsetPx);
        int pBottom = getHeight() - getPaddingBottom()
                - (downAlign ? edgeInsetPx : 0);

        // A target already inside the inset window is aligned at its current top, so it does not
        // move. Otherwise down-alignment puts the child's bottom on the inset bottom edge, and
        // up-alignment uses the inset top edge.
        if (vh != null && vh.itemView != null && vh.itemView.getTop() >= pTop
                && vh.itemView.getBottom() <= pBottom) {
            pTop = vh.itemView.getTop();
        } else if (downAlign) {
            pTop = pBottom - child.getHeight();
        }

        // The result is a percent of view height. For example, pTop 300 in a height of 1080 gives
        // about 27.8, which is then clamped to [0, 100].
        float offset = (100f * pTop / getHeight());
        float alignPercent = UtilsKt.coerceInFloat(offset, 0f, 100f);

        if (getWindowAlignmentOffsetPercent() != alignPercent) {
            setWindowAlignmentOffsetPercent(alignPercent);
        }
    }

    public final void selectPosition(int pos, boolean align) {
        // Negative positions and positions at or past the item count are ignored. With no adapter,
        // every position is ignored.
        if (pos < 0) return;
        Adapter adapter = getAdapter();
        if (pos >= (adapter != null ? adapter.getItemCount() : 0)) return;
        // Alignment runs before selection so that the selection uses the new offset.
        if (align) alignPosition(pos, false);
        setSelectedPosition(pos);
        post(new TaskRunnable4(pos, 17, this));
    }

    /**
     * Key intercept run through the listener set in the constructor. A D-pad press on the first
     * column, the first row, the last column or the last row runs that edge's callback and is
     * consumed; other presses report onNavigate and are left to the grid's own focus search.
     * navigationItemCount, when set, gives the item count that decides the last row and column.
     */
    public final boolean interceptKey(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // DIRECTION_KEY_CODES are the codes 19 to 22.
        if (keyCode < KeyEvent.KEYCODE_DPAD_UP || keyCode > KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        Adapter adapter = getAdapter();
        int count = navigationItemCount != null ? ((Number) navigationItemCount.invoke()).intValue()
                : (adapter != null ? adapter.getItemCount() : 0);
        int pos = getSelectedPosition();
        // An empty grid or no selection leaves the key to the default focus search.
        if (count <= 0 || pos < 0) {
            return false;
        }
        int columns = columnCount < 1 ? 1 : columnCount;
        ItemSource edge = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (pos % columns == 0) edge = onLeftEdge;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The last item counts as a right edge even when its row is not full.
                if (pos % columns == columns - 1 || pos >= count - 1) edge = onRightEdge;
                // With no callback RIGHT on the last item keeps the focus on it.
                if (edge == null && pos >= count - 1) return true;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (pos < columns) edge = onTopEdge;
                break;
            default:
                if (pos / columns >= (count - 1) / columns) edge = onBottomEdge;
                break;
        }
        if (edge != null) {
            edge.invoke();
            return true;
        }
        if (onNavigate != null) {
            onNavigate.invoke();
        }
        return false;
    }

    public final void realignSelection() {
        post(new GridRunnable(this, 1));
    }

    public final int findVisibleEdgeRow(boolean first) {
        int count = getChildCount();
        int columns = columnCount < 1 ? 1 : columnCount;
        int paddingTop = getPaddingTop();
        int paddingBottom = getHeight() - getPaddingBottom();
        // The result stays -1 when no visible child has an adapter position.
        int resultRow = -1;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getBottom() <= paddingTop || child.getTop() >= paddingBottom) continue;
            int position = getChildAdapterPosition(child);
            if (position == -1) continue;
            // For example, position 9 with 4 columns is row 2.
            int row = position / columns;
            if (resultRow == -1) {
                resultRow = row;
            } else if (first) {
                resultRow = Math.min(resultRow, row);
            } else {
                resultRow = Math.max(resultRow, row);
            }
        }
        return resultRow;
    }
}
