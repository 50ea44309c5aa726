package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

/**
 * Holder that keeps a reference to its {@link VideoCardView}.
 */
public final class ScrollHostWrapper extends ViewHolder {
    public final VideoCardView host;

    public ScrollHostWrapper(VideoCardView host) {
        // The same view is handed to the base holder and kept here with its concrete type.
        super(host);
        this.host = host;
    }
}
