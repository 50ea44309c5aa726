/*
 * Touch listener whose behavior is chosen by mode, with target cast to match it. Mode 0 treats
 * target as the player activity, mode 1 as an OverlayDismisser, and any other mode as a
 * GestureDetector. A target of the wrong type throws ClassCastException at the cast.
 */
package app.core;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

public final class TouchHandler implements View.OnTouchListener {

   public final int mode;
   public final Object target;

   public TouchHandler(int mode, Object target) {
      this.mode = mode;
      this.target = target;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      boolean handled = false;
      int currentMode = mode;
      Object currentTarget = target;
      if (currentMode != 0) {
         if (currentMode != 1) {
            ((GestureDetector) currentTarget).onTouchEvent(event);
            handled = true;
         } else {
            OverlayDismisser dismisser = (OverlayDismisser) currentTarget;
            // Action 1 is ACTION_UP, so the overlay is dismissed only when the finger lifts, but
            // every event in this mode is consumed.
            if (event.getActionMasked() == 1) {
               dismisser.dismiss(true);
            }
            handled = true;
         }
      } else {
         NativePlayerActivity activity = (NativePlayerActivity) currentTarget;

         // MOVE (2), UP (1) and CANCEL (3) all record the raw position. This mode returns false,
         // so the events still reach other handlers.
         if (event.getActionMasked() == 2 || event.getActionMasked() == 1 || event.getActionMasked() == 3) {
            activity.lastTouchX = event.getRawX();
            activity.lastTouchY = event.getRawY();
         }

         int actionMasked = event.getActionMasked();
         if (actionMasked == 2) {
            activity.onDragMove(event.getRawX(), event.getRawY());
         } else if (actionMasked == 3) {
            activity.onDragCancel();
         }
      }
      return handled;
   }
}
