package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Outlines an input of a settings dialog while it has the focus: kind 14 (the app lock's hint
 * input) draws the border in the accent colour when focused, the plain border colour otherwise.
 */
public final class DrawableFocusListener implements View.OnFocusChangeListener {
    public final GradientDrawable background;
    public final SettingsPanel2 panel;
    public final int kind;

    public DrawableFocusListener(GradientDrawable background, SettingsPanel2 panel, int kind) {
        this.background = background;
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        float scale = AppContextHolder.getScreenScale();
        background.setStroke((int) ((hasFocus ? 2 : 1) * scale), hasFocus ? AppPrefs.accentColor() : ThemeColors.borderColor());
    }
}
