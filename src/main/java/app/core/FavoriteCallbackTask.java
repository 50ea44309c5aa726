package app.core;

import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Reports on the main thread whether a video was added to the chosen favourite folder
 * (TaskRunnable8 kind 14, the grid's "copy to folder").
 */
public final class FavoriteCallbackTask implements Runnable {
    public final boolean success;
    public final FavoritesGridView grid;
    public final VideoItem item;
    public final FolderInfo folder;

    public FavoriteCallbackTask(boolean success, FavoritesGridView grid, VideoItem item, FolderInfo folder) {
        this.success = success;
        this.grid = grid;
        this.item = item;
        this.folder = folder;
    }

    @Override
    public final void run() {
        Toast.makeText(this.grid.getContext(),
                this.success ? R.string.video_detail_favorited : R.string.common_action_failed, 0).show();
    }
}
