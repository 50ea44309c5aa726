package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Focus look of a value row (ItemViewBuilder): the row fills with the accent colour and its label
 * turns light while focused, as the switch and choice rows do (ButtonFocusListener). The row's
 * own focus callback, when it has one, gets the new focus state.
 */
public final class SelectionFocusListener implements View.OnFocusChangeListener {
    public final LinearLayout row;
    public final TextView label;
    public final ValueTransform onFocus;
    public final SettingsPanel2 host;
    public final SettingsPanel panel;

    public SelectionFocusListener(LinearLayout row, TextView label, ValueTransform onFocus, SettingsPanel2 host, SettingsPanel panel) {
        this.row = row;
        this.label = label;
        this.onFocus = onFocus;
        this.host = host;
        this.panel = panel;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GradientDrawable bg = (GradientDrawable) this.row.getBackground();
        if (hasFocus) {
            int accent = SettingsPanel.accentColor();
            double alpha = AppPrefs.isLightTheme() ? 0.88 : AppPrefs.videoCardThemeAlpha();
            bg.setColor(Color.argb((int) (alpha * 255), Color.red(accent), Color.green(accent), Color.blue(accent)));
            this.label.setTextColor(0xF5FFFFFF);
        } else if (this.host.popup == null || this.panel.getDirty()) {
            bg.setColor(Color.TRANSPARENT);
            this.label.setTextColor(AppPrefs.isLightTheme() ? -1728053248 : -905969665);
        }
        if (this.onFocus != null) {
            this.onFocus.invoke(Boolean.valueOf(hasFocus));
        }
    }
}
