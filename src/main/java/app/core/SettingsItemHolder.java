/*
 * A RecyclerView row holder whose root view is the given LinearLayout. Its title starts as null
 * and is assigned later.
 */
package app.core;

import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class SettingsItemHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public final ResultAdapter owner;
    public final LinearLayout container;

    public SettingsItemHolder(ResultAdapter owner, LinearLayout container) {
        super(container);
        this.owner = owner;
        this.container = container;
    }
}
