/*
 * Handles a click on one comment item's title by making its index the owner's selectedIndex and,
 * when allowed, flipping the owner's shared expandedTitles flag. After a flip it rebuilds this
 * item's view and swaps it into the same child slot of listContainer and into itemViews, passing
 * on the old view's focus state. When nothing flips, only refreshSelection runs.
 */
package app.core;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class EllipsisToggleListener implements View.OnClickListener {
    public final CommentItem adapter;
    public final int index;
    public final LinearLayout container;
    public final CommentPanel owner;
    public final TextView textView;

    public EllipsisToggleListener(CommentPanel owner, int index, TextView textView, LinearLayout container, CommentItem adapter) {
        this.owner = owner;
        this.index = index;
        this.textView = textView;
        this.container = container;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        ViewGroup vg = owner.listContainer;
        boolean ok = this.owner.expandedTitles;
        this.owner.selectedIndex = this.index;

        // Collapsing always proceeds; expanding needs a laid-out Layout, at least one line and an
        // ellipsis on the last line.
        if (!ok) {
            Layout layout = this.textView.getLayout();
            if (layout == null) {
                this.owner.refreshSelection();
                return;
            }
            int lineCount = this.textView.getLineCount();
            if (lineCount <= 0) {
                this.owner.refreshSelection();
                return;
            }
            if (layout.getEllipsisCount(lineCount - 1) <= 0) {
                this.owner.refreshSelection();
                return;
            }
        }
        this.owner.expandedTitles = !this.owner.expandedTitles;
        // vg was read before the flip, so a null container still changes the flag but skips the
        // rebuild and refreshSelection.
        if (vg == null) {
            return;
        }
        // A negative index means the container has left the list, so only the selection is
        // refreshed.
        int indexOfChild = vg.indexOfChild(this.container);
        if (indexOfChild >= 0) {
            boolean hasFocus = this.container.hasFocus();
            LinearLayout layout2 = this.owner.createItemView(this.adapter, this.index, hasFocus);
            vg.removeViewAt(indexOfChild);
            vg.addView(layout2, indexOfChild);
            this.owner.itemViews.set(this.index, layout2);
        }
        this.owner.refreshSelection();
    }
}
