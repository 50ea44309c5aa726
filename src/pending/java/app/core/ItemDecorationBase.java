/*
 * A base decoration with do-nothing defaults: `onDraw` draws nothing, and `getItemOffsets` sets
 * every side of `outRect` to zero.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemDecorationBase {
  public void onDraw(Canvas c) {}

  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerState state) {
    outRect.set(0, 0, 0, 0);
  }
}
