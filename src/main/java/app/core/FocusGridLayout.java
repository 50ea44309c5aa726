/*
 * Moves focus between TextView cells, arranged as rows of lists, in response to D-pad keys, and
 * clicks the focused cell on Enter or centre. The current row and column, plus the rowLimit and
 * columnLimit indices, are shared MutableInt holders that this class only reads, so whoever owns
 * them must update them as focus moves. Back or Escape asks the navigator to dismiss its filter
 * popup, and every key event is consumed.
 */
package app.core;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Routes arrow keys through a grid of focusable text cells. */
public final class FocusGridLayout extends FrameLayout {
    public final PgcHomeView navigator;
    public final MutableInt column;
    /**
     * Rows may differ in length, so each vertical move clamps the target column to the last index
     * of the destination row.
     */
    public final ArrayList<List<TextView>> rows;
    public final MutableInt row;
    public final MutableInt rowLimit;
    public final MutableInt columnLimit;

    public FocusGridLayout(PgcHomeView navigator,
                           MutableInt column,
                           ArrayList<List<TextView>> rows,
                           MutableInt row,
                           MutableInt rowLimit,
                           MutableInt columnLimit,
                           Context context) {
        super(context);
        this.navigator = navigator;
        this.column = column;
        this.rows = rows;
        this.row = row;
        this.rowLimit = rowLimit;
        this.columnLimit = columnLimit;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events act, but up events are still reported as handled, so they never
        // reach children or the default handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (row.value < rows.size() - 1) {
                    List<TextView> t = rows.get(row.value + 1);
                    // Entering the rowLimit row always lands on its first cell. Any other row
                    // keeps the column, clamped: going from column 4 into a 3-cell row, min(4, 2)
                    // picks cell 2.
                    int nx = row.value + 1 == rowLimit.value ? 0 : Math.min(column.value, t.size() - 1);
                    t.get(nx).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (row.value > 0) {
                    List<TextView> t = rows.get(row.value - 1);
                    // Leaving the rowLimit row upward returns to the columnLimit column instead of
                    // the current one, again clamped to the length of the row above.
                    int nx = row.value == rowLimit.value ? columnLimit.value : column.value;
                    t.get(Math.min(nx, t.size() - 1)).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (column.value > 0) {
                    rows.get(row.value).get(column.value - 1).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                List<TextView> t = rows.get(row.value);
                if (column.value < t.size() - 1) {
                    t.get(column.value + 1).requestFocus();
                }
                return true;
            }
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // Clicks go to the focused cell.
                if (event.getRepeatCount() == 0) {
                    View view = findFocus();
                    if (view != null) {
                        view.performClick();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                navigator.dismissFilterPopup();
                return true;
            // Unhandled keys are swallowed as well.
            default:
                return true;
        }
    }
}
