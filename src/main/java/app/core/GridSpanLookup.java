package app.core;

import androidx.recyclerview.widget.GridLayoutManager;

public final class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {
  public final FollowingView host;

  public GridSpanLookup(FollowingView owner) {
    host = owner;
  }

  /**
   * Every other position, and position 0 when the flag is clear, takes one span.
   */
  @Override
  public final int getSpanSize(int position) {
    // The first item takes four spans while the adapter flag is set
    return (host.feedAdapter.hasHeader && position == 0) ? 4 : 1;
  }
}
