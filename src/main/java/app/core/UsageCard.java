/*
 * Lays out a vertical card with a title line above a value line. Padding and corner size follow
 * the screen width, and the background and title colours follow the light or dark theme. The value
 * starts as "-" and setValue swaps in the figure text; both lines stay single-line.
 */
package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One figure of the usage page: a rounded card with a small title and the value in the card's
 * accent colour ("-" until the statistics have been read).
 */
public final class UsageCard extends LinearLayout {
    public final TextView titleView;
    public final TextView valueView;

    public UsageCard(Context context, String title, int accentColor) {
        super(context);
        // The screen width must be recorded before any card is built; a width of zero or below
        // throws instead of producing a zero-sized card.
        int width = AppContextHolder.screenWidthPx;
        if (width <= 0) {
            throw new IllegalStateException("ScreenAdapter not initialized — call init(context) first");
        }
        // Sizes are given for a 960-pixel-wide screen: at 1920 pixels scale is 2.0, so padding and
        // corner radius both become 20 pixels.
        float scale = width / 960.0f;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (10 * scale);
        setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10 * scale);
        background.setColor(AppPrefs.isLightTheme() ? -1 : 0x1AFFFFFF);
        setBackground(background);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(AppPrefs.isLightTheme() ? 1929379840 : -1375731713);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 14.0), titleView);
        titleView.setSingleLine(true);
        addView(titleView);
        valueView = new TextView(context);
        valueView.setText("-");
        valueView.setTextColor(accentColor);
        valueView.setTypeface(Typeface.DEFAULT_BOLD);
        ViewUtils.setTextSizeSp((float) (AppPrefs.appFontScale() * 20.0), valueView);
        valueView.setSingleLine(true);
        addView(valueView);
    }

    public final void setValue(String value) {
        valueView.setText(value);
    }
}
