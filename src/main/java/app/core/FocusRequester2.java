/*
 * Posted as a Runnable to move focus to the first TextView of a list once it runs. Modes 0 and 1
 * and any mode above 3 do only that. Mode 2 first makes every view focusable in touch mode. Mode 3
 * treats the list as a list of rows and focuses the first view of the first row. An empty list or
 * an empty first row leaves focus unchanged.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


public final class FocusRequester2 implements Runnable {
  public final int mode;
  public final ArrayList views;

  public FocusRequester2(int mode, ArrayList views) {
    this.mode = mode;
    this.views = views;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        TextView tvS = (TextView) CollectionUtils.firstOrNull(views);
        if (tvS != null) {
          tvS.requestFocus();
        }
        return;
      case 1:
        TextView tvR = (TextView) CollectionUtils.firstOrNull(views);
        if (tvR != null) {
          tvR.requestFocus();
        }
        return;
      case 2:
        // Touch-mode focusability is set before requestFocus, because in touch mode a view that is
        // not focusable in touch mode does not take focus.
        for (Object obj : views) {
          ((TextView) obj).setFocusableInTouchMode(true);
        }
        TextView tvU = (TextView) CollectionUtils.firstOrNull(views);
        if (tvU != null) {
          tvU.requestFocus();
        }
        return;
      case 3:
        List columnRows = (List) CollectionUtils.firstOrNull(views);
        if (columnRows != null) {
          TextView tvK = (TextView) CollectionUtils.firstOrNull(columnRows);
          if (tvK != null) {
            tvK.requestFocus();
          }
        }
        return;
      default:
        TextView tvD = (TextView) CollectionUtils.firstOrNull(views);
        if (tvD != null) {
          tvD.requestFocus();
        }
        return;
    }
  }

}
