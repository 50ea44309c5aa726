package app.core;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Focus look of a keypad button (Preconditions.createButtonDrawable), kind 1: focused, the button
 * grows a little and takes the app's focus fill (theme colour, darkened in the light theme, at the
 * focus alpha) with white text; unfocused it goes back to the keypad's plain fill and text colour.
 * scale is the screen scale the keypad was built with (960-unit layout): the focus outline is
 * 1 unit wide. Kind 0 is a menu row (BaseModel.createMenuItemView): focused it takes a rounded
 * fill of the app's focus colour with white text, unfocused it has no fill and the menu's text
 * colour again; scale is then the density the row was built with.
 */
public final class FocusScaleListener implements View.OnFocusChangeListener {
    public final TextView view;
    public final float scale;
    public final int kind;

    public FocusScaleListener(TextView view, float scale, int kind) {
        this.view = view;
        this.scale = scale;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (this.kind == 0) {
            onMenuItemFocus(hasFocus);
            return;
        }
        Drawable background = this.view.getBackground();
        GradientDrawable fill = background instanceof GradientDrawable ? (GradientDrawable) background : null;
        boolean light = AppPrefs.isLightTheme();
        if (hasFocus) {
            int accent = light ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = light ? 0.88 : AppPrefs.videoCardThemeAlpha();
            if (fill != null) {
                fill.setColor(Color.argb((int) (alpha * 255), Color.red(accent), Color.green(accent), Color.blue(accent)));
                fill.setStroke(Math.max(1, (int) this.scale), 0xF5FFFFFF);
            }
            this.view.setTextColor(0xF5FFFFFF);
            this.view.animate().scaleX(1.08f).scaleY(1.08f).setDuration(120L).start();
        } else {
            if (fill != null) {
                fill.setColor(light ? 0x0D000000 : 0x26FFFFFF);
                fill.setStroke(0, Color.TRANSPARENT);
            }
            this.view.setTextColor(light ? 0xDE000000 : 0xF5FFFFFF);
            this.view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
        }
    }

    public final void onMenuItemFocus(boolean hasFocus) {
        if (hasFocus) {
            boolean light = AppPrefs.isLightTheme();
            int accent = light ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = light ? 0.88 : AppPrefs.videoCardThemeAlpha();
            GradientDrawable fill = new GradientDrawable();
            fill.setCornerRadius(6 * this.scale);
            fill.setColor(Color.argb((int) (alpha * 255), Color.red(accent), Color.green(accent), Color.blue(accent)));
            this.view.setBackground(fill);
            this.view.setTextColor(0xF5FFFFFF);
        } else {
            this.view.setBackground(null);
            this.view.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        }
    }
}
