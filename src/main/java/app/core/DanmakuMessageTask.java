/*
 * Runnable that delivers one message from a LiveSocket to that socket's player activity, picking
 * the channel by mode. Modes 0 and 2 and any other value forward the message to onLiveEvent with
 * codes 3, 1 and 2. Mode 1 instead shows it in a short toast, formatted through a string resource.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import com.elvetix.bt.LivePlayerActivity;
import com.elvetix.bt.R;

public final class DanmakuMessageTask implements Runnable {

   public final int mode;
   public final LiveSocket owner;
   public final String message;

   public DanmakuMessageTask(LiveSocket owner, String message, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.message = message;
   }

   @Override
   public final void run() {
      int mode = this.mode;
      String message = this.message;
      LiveSocket owner = this.owner;
      LivePlayerActivity activity;
      switch(mode) {
      case 0:
         // The activity is read when the task runs, not when it is built; if the socket holds no
         // activity by then, the message is dropped without any feedback.
         activity = owner.activity;
         if(activity != null) {
            activity.onLiveEvent(message, 3);
         }
         break;
      case 1:
         Context context = owner.activity;
         if(context != null) {
            String text = context.getString(R.string.live_player_danmaku_socket_message, new Object[]{message});
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
         }
         break;
      case 2:
         activity = owner.activity;
         if(activity != null) {
            activity.onLiveEvent(message, 1);
         }
         break;
      default:
         activity = owner.activity;
         if(activity != null) {
            activity.onLiveEvent(message, 2);
         }
      }

   }
}
