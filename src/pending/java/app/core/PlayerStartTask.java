/*
 * Task that loads data for a room through a SpriteCache and then posts the outcome to the
 * activity's UI thread. It builds PlayerArgs from the anchor uid and activity, treats a non-null
 * loadTile result as success, and hands mode, anchor uid, activity and that flag to a UiRunnable.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerStartTask implements Runnable {
    public final long anchorUid;
    public final NativePlayerActivity activity;
    public final int mode;
    public final long roomId;
    public final SpriteCache source;

    /**
     * Keeps a strong reference to the activity until the task has run, so the activity stays
     * reachable while the task is queued.
     */
    public PlayerStartTask(SpriteCache sharedCache, long sourceRoomId, NativePlayerActivity targetActivity, long anchor, int playbackMode) {
        this.source = sharedCache;
        this.roomId = sourceRoomId;
        this.activity = targetActivity;
        this.anchorUid = anchor;
        this.mode = playbackMode;
    }

    @Override
    public final void run() {
        WeakReference reference = NativePlayerActivity.instanceRef;
        NativePlayerActivity nativePlayerActivity = this.activity;
        PlayerArgs resolvedArgs = new PlayerArgs(this.anchorUid, nativePlayerActivity, 0);
        // loadTile runs on whichever thread executes this task; only the UiRunnable is moved to
        // the UI thread.
        boolean success = this.source.loadTile(this.roomId, resolvedArgs) != null;
        nativePlayerActivity.runOnUiThread(new UiRunnable(this.mode, this.anchorUid, nativePlayerActivity, success));
    }
}
