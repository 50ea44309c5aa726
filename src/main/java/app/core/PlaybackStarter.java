/*
 * Runnable that starts a play-URL lookup only if its request is still current, so stale delayed
 * starts are dropped. The result goes to a PlaybackResultCallback2 bound to the same position and
 * serial.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

// Requests the play URL if the playback request is still the current one.
public final class PlaybackStarter implements Runnable {
   public final NativePlayerActivity activity;
   public final long positionMs;
   public final long expectedPosition;
   public final String url;
   public final String name;
   public final long sessionId;

   /**
    * Parameters are stored under other names: seqId becomes expectedPosition and duration becomes
    * sessionId.
    */
   public PlaybackStarter(NativePlayerActivity act, long pos, long seqId, String url, String label, long duration) {
      this.activity = act;
      this.positionMs = pos;
      this.expectedPosition = seqId;
      this.url = url;
      this.name = label;
      this.sessionId = duration;
   }

   @Override
   public final void run() {
      WeakReference reference = NativePlayerActivity.instanceRef;
      NativePlayerActivity activity = this.activity;
      long positionMs = this.positionMs;
      // Both checks must pass: the activity must still treat positionMs as its current request,
      // and autoplaySession must equal expectedPosition. Either mismatch ends the run silently.
      boolean current = activity.isCurrentRequest(positionMs);
      if (current) {
         long requestSerial = activity.autoplaySession;
         long expected = this.expectedPosition;
         if (expected == requestSerial) {
            PlaybackResultCallback2 callback = new PlaybackResultCallback2(activity, positionMs, expected);
            PlayUrlCache.request(this.url, this.name, this.sessionId, callback);
         }
      }
   }
}
