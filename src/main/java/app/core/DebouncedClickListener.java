package app.core;

import android.os.SystemClock;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A click that counts once per short interval. Kind 1: a relation-tag row of the following tab's
 * group popup (TaskRunner kind 27): closes the popup and shows the users of that group.
 */
public final class DebouncedClickListener implements View.OnClickListener {
    /** Clicks closer together than this count once (a held OK key repeats). */
    public static final long INTERVAL_MS = 500L;
    public static long lastClickMs;

    public final PopupWindow popup;
    public final FollowingView panel;
    public final RelationTag tag;
    public final int kind;

    public DebouncedClickListener(PopupWindow popup, FollowingView panel, RelationTag tag, int kind) {
        this.popup = popup;
        this.panel = panel;
        this.tag = tag;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickMs < INTERVAL_MS) {
            return;
        }
        lastClickMs = now;
        this.popup.dismiss();
        FollowingView panel = this.panel;
        panel.groupId = this.tag.id;
        panel.groupName = this.tag.name;
        panel.groupTag = null;
        panel.updateSortViews();
        panel.reload(true, false);
    }
}
