/*
 * Runnable that does one of three jobs for a LiveSocket, chosen by mode. Mode 0 starts a network
 * request on the socket's executor. Mode 1 stores an online count on the socket's player activity,
 * and any other mode stores a watched count there; both refresh the activity's info line.
 */
package app.core;

import android.widget.TextView;

import com.elvetix.bt.LivePlayerActivity;

public final class CountUpdateTask implements Runnable {
   public final int mode;
   public final LiveSocket owner;
   public final int position;

   public CountUpdateTask(LiveSocket owner, int position, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.position = position;
   }

   @Override
   public final void run() {
      TextView view;
      switch (this.mode) {
         case 0:
            LiveSocket owner = this.owner;
            // In mode 0, position acts as a generation. A task made for an older generation, or
            // one that runs after the socket stopped, does nothing, so stale reschedules die out.
            if (owner.stopped || this.position != owner.generation) {
               return;
            }

            owner.executor.execute(new NetworkTask(owner.roomId, this.position, 1, owner));
            break;
         case 1:
            LivePlayerActivity watchersActivity = this.owner.activity;
            if (watchersActivity != null) {
               watchersActivity.onlineCount = this.position;
               view = watchersActivity.infoView;
               if (view != null) {
                  view.setText(watchersActivity.buildInfoLine());
               }
            }
            break;
         default:
            LivePlayerActivity watchedActivity = this.owner.activity;
            if (watchedActivity != null) {
               watchedActivity.watchedCount = this.position;
               view = watchedActivity.infoView;
               if (view != null) {
                  view.setText(watchedActivity.buildInfoLine());
               }
            }
      }
   }
}
