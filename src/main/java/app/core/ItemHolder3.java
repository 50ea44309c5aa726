/*
 * RecyclerView holder for one LinearLayout row of a UserListAdapter; it keeps the owning adapter,
 * the row itself, a title view the constructor leaves null, and a LongPressDetector bound to the
 * row.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemHolder3 extends ViewHolder {
  public final UserListAdapter owner;
  public final LinearLayout row;
  public TextView title;
  public final LongPressDetector helper;

  public ItemHolder3(UserListAdapter userListAdapter, LinearLayout linearLayout) {
    super(linearLayout);
    this.owner = userListAdapter;
    this.row = linearLayout;
    this.helper = new LongPressDetector(linearLayout);
  }
}
