package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Applies on the main thread the answer of a favourite folder change: kind 0 a folder created
 * (TaskRunnable5 kind 1), kind 1 a folder cleaned of videos no longer available (TaskRunner kind
 * 19). On success the folder list is loaded again so the new folder or count shows; a failure is
 * reported.
 */
public final class FavoriteResult implements Runnable {
    public final FavoritesGridView grid;
    public final boolean success;
    public final int kind;

    public FavoriteResult(FavoritesGridView grid, boolean success, int kind) {
        this.grid = grid;
        this.success = success;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FavoritesGridView grid = this.grid;
        if (!grid.isAttachedToWindow()) {
            return;
        }
        if (this.success) {
            grid.reloadFolders();
        } else {
            Toast.makeText(grid.getContext(), R.string.common_action_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
