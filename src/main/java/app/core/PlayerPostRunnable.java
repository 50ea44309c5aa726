/*
 * Task that performs one account action through BilibiliApi and then posts the boolean outcome to
 * the activity's mainHandler. Mode 0 calls likeVideo, and any other mode calls followUser. In both
 * cases timestampUs and flag go to the API unchanged and are then carried into the runnable that
 * is posted.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerPostRunnable implements Runnable {
    public final int mode;
    public final long timestampUs;
    public final boolean flag;
    public final NativePlayerActivity activity;

    public PlayerPostRunnable(int i, long j, NativePlayerActivity nativePlayerActivity, boolean z) {
        this.mode = i;
        this.timestampUs = j;
        this.flag = z;
        this.activity = nativePlayerActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
                long j = this.timestampUs;
                boolean z = this.flag;
                // The API call runs on whichever thread executes run; only its result, together
                // with flag, reaches the main thread through mainHandler.
                boolean likeVideo = bilibiliApi.likeVideo(j, z);
                NativePlayerActivity nativePlayerActivity = this.activity;
                nativePlayerActivity.mainHandler.post(new ActionTask6(nativePlayerActivity, likeVideo, z, 0));
                return;
            default:
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                BilibiliApi bilibiliApi2 = BilibiliApi.INSTANCE;
                long j2 = this.timestampUs;
                boolean z2 = this.flag;
                // The follow branch also passes timestampUs on to ActionRunnable2, so the posted
                // handler knows which id the result belongs to.
                boolean followUser = BilibiliApi.followUser(j2, z2);
                NativePlayerActivity nativePlayerActivity2 = this.activity;
                nativePlayerActivity2.mainHandler.post(new ActionRunnable2(nativePlayerActivity2, followUser, z2, j2, 1));
                return;
        }
    }
}
