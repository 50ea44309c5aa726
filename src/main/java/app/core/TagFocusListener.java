package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Focus styling of one row of a tag list. Kind 2: a relation-tag row of the following tab's group
 * popup (TaskRunner kind 27). The focused row takes the theme colour; otherwise the row shows the
 * light fill of the group in force, or none.
 */
public final class TagFocusListener implements View.OnFocusChangeListener {
    public final TextView label;
    public final RelationTag tag;
    public final FollowingView panel;
    public final int kind;

    public TagFocusListener(TextView label, RelationTag tag, FollowingView panel, int kind) {
        this.label = label;
        this.tag = tag;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Drawable background = this.label.getBackground();
        if (!(background instanceof GradientDrawable)) {
            return;
        }
        Long groupId = this.panel.groupId;
        boolean current = groupId != null && this.tag.id == groupId.longValue();
        int fill;
        if (hasFocus) {
            fill = AppPrefs.themeColor();
        } else if (current) {
            fill = AppPrefs.isLightTheme() ? 335544320 : 872415231;
        } else {
            fill = 0;
        }
        ((GradientDrawable) background).setColor(fill);
        this.label.setTextColor(hasFocus ? -1 : AppPrefs.isLightTheme() ? -570425344 : -167772161);
    }
}
