/*
 * Holds a LinearLayout as a RecyclerView row, together with the owning MultiTypeAdapter so
 * bindings can reach it.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.widget.LinearLayout;

public final class LayoutHolder extends ViewHolder {
    public final MultiTypeAdapter owner;
    public final LinearLayout container;

    public LayoutHolder(MultiTypeAdapter owner, LinearLayout container) {
        super(container);
        this.owner = owner;
        this.container = container;
    }
}
