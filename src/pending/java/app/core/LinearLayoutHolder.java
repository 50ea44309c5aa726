package app.core;

import android.widget.LinearLayout;

/**
 * Keeps the row's LinearLayout, the same view passed to the base holder.
 */
public final class LinearLayoutHolder extends ItemViewHolder {
    public final LinearLayout layout;

    public LinearLayoutHolder(LinearLayout layout) {
        super(layout);
        this.layout = layout;
    }
}
