package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Loads the danmaku mask {@code mask} of part {@code cid} (its segment table, when the player info
 * gave none) on the executor, then on the main thread makes it the player's loaded mask and shows
 * the mask at the current position, unless another part plays by then.
 */
public final class PlayerTask2 implements Runnable {
    public final NativePlayerActivity activity;
    public final MaskData mask;
    public final String bvid;
    public final long cid;

    public PlayerTask2(NativePlayerActivity activity, MaskData mask, String bvid, long cid) {
        this.activity = activity;
        this.mask = mask;
        this.bvid = bvid;
        this.cid = cid;
    }

    @Override
    public final void run() {
        MaskData loaded = mask.segments != null && !mask.segments.isEmpty() ? mask : MaskData.load(mask.url);
        if (loaded == null) {
            return;
        }
        NativePlayerActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            if (activity.currentCid != cid || activity.destroyed) {
                return;
            }
            activity.loadedMask = loaded;
            activity.lastMaskIndex = -1;
            activity.lastMaskSegment = -1;
            activity.lastMaskData = null;
            activity.updateMaskAt(((Number) new PlayerCommand(activity, 13).invoke()).longValue());
        });
    }
}
