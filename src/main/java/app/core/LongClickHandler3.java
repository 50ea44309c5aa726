/*
 * Long-click listener that stores its position as the panel's selectedIndex and returns the
 * panel's handleLongPress result as the consumed flag.
 */
package app.core;

import android.view.View;

public final class LongClickHandler3 implements View.OnLongClickListener{
    public final int type;
    public final CommentPanel host;
    public final int position;

    public LongClickHandler3(CommentPanel host, int position, int type) {
        this.type = type;
        this.host = host;
        this.position = position;
    }

    @Override
    public final boolean onLongClick(View view) {
        int type = this.type;
        CommentPanel panel = host;
        int position = this.position;
        // All three branches do the same thing, so type does not change the outcome; selectedIndex
        // is set first so handleLongPress already sees it.
        switch (type) {
            case 0:
                panel.selectedIndex = position;
                return panel.handleLongPress();
            case 1:
                panel.selectedIndex = position;
                return panel.handleLongPress();
            default:
                panel.selectedIndex = position;
                return panel.handleLongPress();
        }
    }
}
