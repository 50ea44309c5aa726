/*
 * Base RecyclerView holder whose subclasses bind a ReplyEmote and show selection; recycle is an
 * optional hook that does nothing by default.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import android.view.View;

public abstract class BindableViewHolder extends ViewHolder {
    public BindableViewHolder(View view) {
        super(view);
    }

    public abstract void bind(ReplyEmote reply);

    public abstract void setSelected(boolean selected);

    public void recycle() { }
}
