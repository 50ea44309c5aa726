/*
 * Immutable record of a track's group index, its index within the group, and whether it is
 * selected; the constructor takes the flag last.
 */
package app.core;

public final class RenditionInfo {
  public final int groupIndex;
  public final boolean selected;
  public final int trackIndex;

  public RenditionInfo(int arg1, int arg2, boolean arg3) {
    super();
    this.groupIndex = arg1;
    this.selected = arg3;
    this.trackIndex = arg2;
  }
}
