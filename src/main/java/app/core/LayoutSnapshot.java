/*
 * Holds two ints that serve either as a view's recorded left and top, filled by readBounds, or as
 * a code in top that resolveFlags turns into a flag value.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;

public final class LayoutSnapshot {
    public int left;
    public int top;

    public LayoutSnapshot() {
    }

    public LayoutSnapshot(int i, int i2) {
        this.left = i;
        this.top = i2;
    }

    // Maps the code held in top to its flag value; unknown codes give 0.
    public int resolveFlags() {
        // For example, top 23 gives 15 and top 22 gives 1073741824.
        switch (this.top) {
            case 2:
                return 10;
            case 5:
                return 11;
            case 22:
                return 1073741824;
            case 23:
                return 15;
            case 29:
                return 12;
            case 42:
                return 16;
            default:
                return 0;
        }
    }

    public void readBounds(ViewHolder g) {
        View view = g.itemView;
        this.left = view.getLeft();
        this.top = view.getTop();
        view.getRight();
        view.getBottom();
    }
}
