/*
 * RecyclerView view holder whose item view is a LinearLayout, also kept in a typed field so
 * callers need no cast.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.widget.LinearLayout;

public final class LinearLayoutHolder extends ViewHolder {
    public final LinearLayout layout;

    public LinearLayoutHolder(LinearLayout layout) {
        super(layout);
        this.layout = layout;
    }
}
