/*
 * RecyclerView holder for one row of the file picker dialog, keeping the row's LinearLayout and
 * the dialog that owns it.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.widget.LinearLayout;


public final class RowHolder extends ViewHolder {
  public final FilePickerDialog owner;
  public final LinearLayout row;

  public RowHolder(FilePickerDialog dlg, LinearLayout v) {
    super(v);
    owner = dlg;
    row = v;
  }
}
