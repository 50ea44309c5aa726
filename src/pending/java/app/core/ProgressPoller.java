package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Each run hands the save work to the IO executor, then reposts itself after progressPollMs. It
 * repeats until removed from mainHandler.
 */
public final class ProgressPoller implements Runnable {
   public final NativePlayerActivity activity;
   public final long saveIntervalMs;
   public final long bannerAutoHideMs;

   public ProgressPoller(NativePlayerActivity activity, long saveIntervalMs, long bannerAutoHideMs) {
      this.activity = activity;
      this.saveIntervalMs = saveIntervalMs;
      this.bannerAutoHideMs = bannerAutoHideMs;
   }

   @Override
   public final void run() {
      NativePlayerActivity activity = this.activity;
      activity.executor.execute(new PlayerBackgroundTask(this.saveIntervalMs, this.bannerAutoHideMs, activity, 7));
      activity.mainHandler.postDelayed(this, activity.progressPollMs);
   }
}
