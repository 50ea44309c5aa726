package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Each run hands the online-count fetch of the part (PlayerTask4's last kind) to the executor, then
 * reposts itself after progressPollMs. It repeats until removed from mainHandler.
 */
public final class ProgressPoller implements Runnable {
   public final NativePlayerActivity activity;
   public final long aid;
   public final long cid;

   public ProgressPoller(NativePlayerActivity activity, long aid, long cid) {
      this.activity = activity;
      this.aid = aid;
      this.cid = cid;
   }

   @Override
   public final void run() {
      NativePlayerActivity activity = this.activity;
      activity.executor.execute(new PlayerTask4(this.aid, this.cid, activity, 7));
      activity.mainHandler.postDelayed(this, activity.progressPollMs);
   }
}
