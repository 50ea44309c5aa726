package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

/**
 * Focus styling of a dialog button (kind 1, the emergency notice's): focused it is filled with
 * the theme colour and its text turns white, otherwise it has no fill and the normal text colour.
 */
public final class ViewFocusListener implements View.OnFocusChangeListener {
    public final int kind;
    public final TextView view;

    public ViewFocusListener(int kind, TextView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(hasFocus ? accent : 0);
        }
        view.setTextColor(hasFocus ? -1 : (AppPrefs.isLightTheme() ? -570425344 : -167772161));
    }
}
