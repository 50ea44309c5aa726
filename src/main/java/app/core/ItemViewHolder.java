/*
 * Holds the views of one list row (a container with an icon, a title and a divider) for an adapter
 * to fill; the container is also the holder's item view.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ItemViewHolder extends ViewHolder {
    public final LinearLayout container;
    public final View divider;
    public final ImageView icon;
    public final TextView title;

    public ItemViewHolder(LinearLayout linearLayout, ImageView imageView, TextView textView, View view) {
        super(linearLayout);
        this.container = linearLayout;
        this.icon = imageView;
        this.title = textView;
        this.divider = view;
    }
}
