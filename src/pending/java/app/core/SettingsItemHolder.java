package app.core;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class SettingsItemHolder extends BaseHolder {
    public TextView title;
    public final ResultAdapter owner;
    public final LinearLayout container;

    public SettingsItemHolder(ResultAdapter owner, LinearLayout container) {
        super(container);
        this.owner = owner;
        this.container = container;
    }
}
