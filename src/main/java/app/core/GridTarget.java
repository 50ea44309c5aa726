/*
 * Holds the state of filling a grid: the container of rows, the item list, the column count, and
 * the current last row with how many items it already holds. Only lastRow and lastRowSize can
 * change after construction.
 */
package app.core;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class GridTarget {
    public final LinearLayout rows;
    public final ArrayList items;
    public final int columns;
    public LinearLayout lastRow;
    public int lastRowSize;

    public GridTarget(LinearLayout rows, ArrayList items, int columns, LinearLayout lastRow, int lastRowSize) {
        this.rows = rows;
        this.items = items;
        this.columns = columns;
        this.lastRow = lastRow;
        this.lastRowSize = lastRowSize;
    }

    @Override
    public String toString() {
        return "GridTarget(" +
                "rows=" + rows + ", " +
                "items=" + items + ", " +
                "cols=" + columns + ", " +
                "lastRow=" + lastRow + ", " +
                "lastRowSize=" + lastRowSize +
                ")";
    }

    @Override
    public int hashCode() {
        // Hash and equality cover all five fields, so changing lastRow or lastRowSize changes
        // both. The rows, items and lastRow fields must be non-null, since each is dereferenced
        // here and in equals.
        int result = rows.hashCode();
        result = result * 31 + items.hashCode();
        result = result * 31 + columns;
        result = result * 31 + lastRow.hashCode();
        result = result * 31 + lastRowSize;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof GridTarget)) return false;
        GridTarget that = (GridTarget) other;
        if (!this.rows.equals(that.rows)) return false;
        if (!this.items.equals(that.items)) return false;
        if (this.columns != that.columns) return false;
        if (!this.lastRow.equals(that.lastRow)) return false;
        if (this.lastRowSize != that.lastRowSize) return false;
        return true;
    }
}
