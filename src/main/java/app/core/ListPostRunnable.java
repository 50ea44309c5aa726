package app.core;

import android.view.View;

import java.util.List;

/**
 * Posted once a list of row views is laid out. Kind 0: focuses the row at the held index (the
 * group in force in the following tab's group popup), or the first row when the index is outside
 * the list.
 */
public final class ListPostRunnable implements Runnable {
    public final List rows;
    public final MutableInt index;
    public final int kind;

    public ListPostRunnable(List rows, MutableInt index, int kind) {
        this.rows = rows;
        this.index = index;
        this.kind = kind;
    }

    @Override
    public final void run() {
        View row = (View) CollectionsKt.getOrNull(this.index.value, this.rows);
        if (row == null) {
            row = (View) CollectionsKt.getOrNull(0, this.rows);
        }
        if (row != null) {
            row.requestFocus();
        }
    }
}
