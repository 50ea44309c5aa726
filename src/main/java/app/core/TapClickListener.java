/*
 * Turns a short, nearly stationary touch into a click. On ACTION_DOWN it records position and time
 * in the holder objects passed in and focuses the view; on ACTION_UP it measures against those
 * recorded values. The down and up handling share state only through these holders.
 */
package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class TapClickListener implements View.OnTouchListener {
  public final FloatValue downX, downY;
  public final SerializableLong downTime;
  public final int touchSlop;

  public TapClickListener(FloatValue downX, FloatValue downY, SerializableLong downTime, int touchSlop) {
    this.downX = downX;
    this.downY = downY;
    this.downTime = downTime;
    this.touchSlop = touchSlop;
  }

  @Override
  public final boolean onTouch(View v, MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        downX.value = event.getX();
        downY.value = event.getY();
        downTime.value = event.getEventTime();
        // Focus is requested only for a view that is enabled, focusable and not already focused.
        if (!v.isEnabled() || !v.isFocusable() || v.isFocused()) {
          break;
        }
        v.requestFocus();
        break;

      case MotionEvent.ACTION_UP:
        float x = event.getX();
        float y = event.getY();
        float dx = x - downX.value;
        float dy = y - downY.value;
        // Squared distance is compared with squared slop, which avoids a square root. With slop 8,
        // a move of 3 by 4 gives 25, which is under 64, so it still counts as a tap.
        if (dx * dx + dy * dy > touchSlop * touchSlop) {
          break;
        }
        // A press held longer than the long-press timeout is not turned into a click.
        if (event.getEventTime() - downTime.value > ViewConfiguration.getLongPressTimeout()) {
          break;
        }
        if (v.isEnabled() && v.isClickable()) {
          v.cancelLongPress();
          v.setPressed(false);
          v.performClick();
          // Returning true consumes the up event. Every other path returns false, so the view's
          // normal touch handling still runs.
          return true;
        }
        break;
    }
    return false;
  }
}
