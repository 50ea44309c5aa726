package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of one key-mapping row: the focusable left part with its title and edit/lock icon,
 * the current action's icon and label on the right, and the row's ItemInfo.
 */
public final class KeyRowViews {
    public final LinearLayout view;
    public final TextView label;
    public final ImageView icon;
    public final ImageView valueIcon;
    public final TextView valueLabel;
    public final ItemInfo info;

    public KeyRowViews(LinearLayout view, TextView label, ImageView icon, ImageView valueIcon, TextView valueLabel, ItemInfo info) {
        this.view = view;
        this.label = label;
        this.icon = icon;
        this.valueIcon = valueIcon;
        this.valueLabel = valueLabel;
        this.info = info;
    }
}
