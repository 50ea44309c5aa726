package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A followed user's cell in ListAdapter: the avatar and the name under it; container is also the
 * holder's item view.
 */
public final class ItemHolder4 extends RecyclerView.ViewHolder {
    public final ListAdapter owner;
    public final LinearLayout container;
    public final ImageView icon;
    public final TextView label;

    public ItemHolder4(ListAdapter owner, LinearLayout container, ImageView icon, TextView label) {
        super(container);
        this.owner = owner;
        this.container = container;
        this.icon = icon;
        this.label = label;
    }
}
