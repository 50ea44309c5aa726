package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Applies on the main thread the answer of creating a favourite folder (TaskRunnable5 kind 1):
 * on success the folder list is loaded again so the new folder shows; a failure is reported.
 * Only kind 0 (folder created) exists.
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
            Toast.makeText(grid.getContext(), R.string.common_action_failed, 0).show();
        }
    }
}
