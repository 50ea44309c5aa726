package app.core;

import android.widget.LinearLayout;

import app.core.yG;

/**
 * Keeps the row view together with the picker dialog that owns it.
 */
public final class RowHolder extends yG {
  public final FilePickerDialog owner;
  public final LinearLayout row;

  public RowHolder(FilePickerDialog dlg, LinearLayout v) {
    super(v);
    owner = dlg;
    row = v;
  }
}
