/*
 * Holds a Context2 as a RecyclerView view holder, passing it as the item view.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class SourceWrapper extends ViewHolder {
    public final Context2 source;

    public SourceWrapper(Context2 source) {
        super(source);
        this.source = source;
    }
}
