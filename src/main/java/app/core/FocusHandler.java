package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Focus of a row in a picker list (kind 5: a saved moment of a local favourite): the row takes
 * the accent fill (0.88 opacity on the light theme, else the card setting) while focused and is
 * cleared when it loses the focus.
 */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final LayoutHolder holder;

    public FocusHandler(int kind, LayoutHolder holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GradientDrawable background = (GradientDrawable) this.holder.container.getBackground();
        if (hasFocus) {
            int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
            background.setColor(Color.argb((int) (alpha * 255.0d), Color.red(accent), Color.green(accent), Color.blue(accent)));
        } else {
            background.setColor(0);
        }
    }
}
