/*
 * View holder whose item view is the given VideoCardView, kept as well in a typed field.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class WrappedSource extends ViewHolder {
    public final VideoCardView source;

    public WrappedSource(VideoCardView source) {
        super(source);
        this.source = source;
    }

}
