package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.List;

/**
 * Main thread: puts rows loaded in the background into the player's side panel page that waits
 * for them (kind 1: the related series). Nothing happens once the screen is closing or the panel
 * is gone.
 */
public final class ShowResultsTask implements Runnable {
    public final NativePlayerActivity activity;
    public final List rows;
    public final int kind;

    public ShowResultsTask(NativePlayerActivity activity, List rows, int kind) {
        this.activity = activity;
        this.rows = rows;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        CommentPanel panel = activity.commentPanel;
        if (panel != null && panel.isShowing()) {
            panel.setItems(rows);
        }
    }
}
