/*
 * Runnable that copies like, coin and favorite state into an activity and refreshes its action
 * buttons. mode picks the target: 0 casts the activity to NativePlayerActivity, any other value to
 * VideoDetailActivity. The activity passed in must match the mode, or the cast throws
 * ClassCastException.
 */
package app.core;

import android.app.Activity;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.VideoDetailActivity;

public final class DeferredActivityUpdate implements Runnable {
  public final int mode;
  public final Activity activity;
  public final boolean enabled;
  public final int value;
  public final boolean visible;

  public DeferredActivityUpdate(Activity activity, boolean enabled, int value, boolean visible, int mode) {
    this.mode = mode;
    this.activity = activity;
    this.enabled = enabled;
    this.value = value;
    this.visible = visible;
  }

  @Override
  public final void run() {
    // Fields are copied to locals first, and the same three values go to like, coin count and
    // favorite in both branches.
    int mode = this.mode;
    boolean visible = this.visible;
    int value = this.value;
    boolean enabled = this.enabled;
    Activity activity = this.activity;
    switch (mode) {
      case 0:
        NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) activity;
        nativePlayerActivity.liked = enabled;
        nativePlayerActivity.coinCount = value;
        nativePlayerActivity.favorited = visible;
        nativePlayerActivity.refreshActionButtons();
        return;
      // Only this branch checks isFinishing, so updates to a closing detail screen are dropped,
      // while the player branch always applies them.
      default:
        VideoDetailActivity videoDetailActivity = (VideoDetailActivity) activity;
        int defaultPosition = VideoDetailActivity.DEFAULT_POSITION;
        if (!videoDetailActivity.isFinishing()) {
          videoDetailActivity.liked = enabled;
          videoDetailActivity.coinCount = value;
          videoDetailActivity.favorited = visible;
          videoDetailActivity.updateActionIconTints();
        }
        return;
    }
  }
}
