/*
 * Holds one LinearLayout row for a RecyclerView together with its ArticleListAdapter; the
 * constructor does not set label, so it starts as null.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class TextViewHolder extends ViewHolder {
    public TextView label;
    public final ArticleListAdapter owner;
    public final LinearLayout container;

    public TextViewHolder(ArticleListAdapter owner, LinearLayout view) {
        super(view);
        this.owner = owner;
        this.container = view;
    }
}
