package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Focus colours of a tab label (kind 0, TabListBuilder.createTabView): focused, the label's rounded
 * background takes focusedColor and the text turns near-white; unfocused, the background takes
 * normalColor and the text its theme colour again. The label's background is a GradientDrawable.
 */
public final class ColorFocusListener implements View.OnFocusChangeListener {
    public final TextView label;
    public final int focusedColor;
    public final int normalColor;
    public final int kind;

    public ColorFocusListener(TextView label, int focusedColor, int normalColor, int kind) {
        this.label = label;
        this.focusedColor = focusedColor;
        this.normalColor = normalColor;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        GradientDrawable bg = (GradientDrawable) this.label.getBackground();
        if (hasFocus) {
            bg.setColor(this.focusedColor);
            this.label.setTextColor(-167772161);
        } else {
            bg.setColor(this.normalColor);
            this.label.setTextColor(AppPrefs.isLightTheme() ? -570425344 : -167772161);
        }
    }
}
