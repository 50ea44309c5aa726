/*
 * Handles d-pad navigation inside a search result grid made of row groups. Each group has its own
 * column count, and each item knows its group and its index within that group. Moves inside a
 * group step by one column or one grid row. Moves past a group's edge jump to the neighbouring
 * group or fire one of the layout's callbacks.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

public final class GridKeyListener implements View.OnKeyListener {
    /**
     * Index of this view in items.
     */
    public final int position;
    /**
     * Index of this view's group in the layout's rowGroups and columnCounts.
     */
    public final int rowIndex;
    public final List<View> items;
    public final SearchResultLayout layout;

    public GridKeyListener(SearchResultLayout layout, int rowIndex, List<View> items, int position) {
        this.layout = layout;
        this.rowIndex = rowIndex;
        this.items = items;
        this.position = position;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // Only key-down events (action 0) are handled. Others return false so normal handling
        // still runs.
        if (keyEvent.getAction() != 0) {
            return false;
        }
        SearchResultLayout searchResult = this.layout;
        List<Integer> columnCounts = searchResult.columnCounts;
        List<List<View>> rowGroups = searchResult.rowGroups;
        int rowIndex = this.rowIndex;
        int columnsPerRow = columnCounts.get(rowIndex).intValue();

        List<View> items = this.items;
        int n = items.size();
        int position = this.position;

        // With 3 columns, position 7 sits in grid row 2, column 1.
        int rowPos = position / columnsPerRow;
        int colPos = position % columnsPerRow;
        switch (i) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (colPos == 0) {
                    // At the left edge, the layout's imageLoader callback runs instead of moving
                    // focus.
                    searchResult.imageLoader.invoke();
                } else {
                    searchResult.requestFocusAndScroll(items.get(position - 1));
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (rowPos > 0) {
                    searchResult.requestFocusAndScroll(items.get(position - columnsPerRow));
                } else {
                    int prevRowIndex = rowIndex - 1;
                    List<View> previousRow = (List<View>) CollectionsKt.getOrNull(prevRowIndex, rowGroups);
                    if (previousRow == null || previousRow.isEmpty()) {
                        // There is no earlier group, so the layout scrolls to the top and the
                        // imageFormat callback runs.
                        searchResult.smoothScrollTo(0, 0);
                        searchResult.imageFormat.invoke();
                    } else {
                        int prevColumnsCount = columnCounts.get(prevRowIndex).intValue();
                        // This targets the same column on the last grid row of the previous group,
                        // clamped to its last item. With 8 items in 3 columns, the last row starts
                        // at index 6. Column 1 gives 7, and column 2 gives 8, which is clamped to
                        // 7.
                        int prevRowCount = (previousRow.size() - 1) / prevColumnsCount;
                        int targetIndex = prevRowCount * prevColumnsCount + colPos;
                        int lastIndex = previousRow.size() - 1;
                        if (targetIndex > lastIndex) {
                            targetIndex = lastIndex;
                        }
                        searchResult.requestFocusAndScroll(previousRow.get(targetIndex));
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // Moves only when not in the last column and a next item exists.
                if (colPos < columnsPerRow - 1 && position + 1 < n) {
                    searchResult.requestFocusAndScroll(items.get(position + 1));
                    return true;
                }
                // At the right edge the key is still consumed, so focus does not leave the grid.
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // A null result means nothing lies below in this group, so focus passes to the
                // next group.
                Integer integer = ViewUtils.indexBelow(position, columnsPerRow, n);
                if (integer == null) {
                    int nextRowIndex = rowIndex + 1;
                    List<View> nextRow = (List<View>) CollectionsKt.getOrNull(nextRowIndex, rowGroups);
                    if (nextRow == null || nextRow.isEmpty()) {
                        // Only the first press fires the callback. Auto-repeat events from a held
                        // key are ignored.
                        if (keyEvent.getRepeatCount() == 0) {
                            searchResult.onTopCornerKey.invoke();
                        }
                    } else {
                        int nextColumnsCount = columnCounts.get(nextRowIndex).intValue();
                        int targetColumn = colPos;
                        int lastIndex = nextRow.size() - 1;
                        if (targetColumn > lastIndex) {
                            targetColumn = lastIndex;
                        }
                        // The column is clamped both to the next group's last index and to its
                        // last column, so it always lands on the first grid row of that group.
                        int columnIndex = Math.min(targetColumn, nextColumnsCount - 1);
                        searchResult.requestFocusAndScroll(nextRow.get(columnIndex));
                    }
                } else {
                    searchResult.requestFocusAndScroll(items.get(integer));
                }
                return true;
            default:
                return false;
        }
        return true;
    }
}
