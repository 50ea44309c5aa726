package app.core;

import android.view.View;

/**
 * Click on a tab page's toolbar button; kind 3 is the dynamic feed's up-rail toggle, which shows
 * or hides the rail.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final DynamicFeedView view;

    public ViewClickListener(int kind, DynamicFeedView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        this.view.toggleRail();
    }
}
