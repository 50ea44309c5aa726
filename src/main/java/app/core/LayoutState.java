/*
 * Records an item's id, whether it is selected and whether it is focused; only the focused flag
 * can change later, and the view and source arguments passed to the constructor are not stored.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.ImageView;

public final class LayoutState {

  public final long itemId;
  public boolean focused;
  public final boolean selected;

  public LayoutState(
      long itemId,
      boolean selected,
      boolean focused,
      FrameLayout root,
      ImageView reflectionView,
      ItemSource reflectionParams) {
    this.itemId = itemId;
    this.selected = selected;
    this.focused = focused;
  }
}
