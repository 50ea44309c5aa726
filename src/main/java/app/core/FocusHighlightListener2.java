package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Focus of an episode card in the series timeline (PgcHomeView): focused, the card takes the
 * accent fill, its title turns light and the info panel shows that episode (bindTimelineItem);
 * unfocused, the fill goes and the title gets its normal colour.
 */
public final class FocusHighlightListener2 implements View.OnFocusChangeListener {
    public final LinearLayout card;
    public final PgcHomeView view;
    public final int itemIndex;
    public final TextView label;

    public FocusHighlightListener2(LinearLayout card, PgcHomeView view, int itemIndex, TextView label) {
        this.card = card;
        this.view = view;
        this.itemIndex = itemIndex;
        this.label = label;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GradientDrawable background = (GradientDrawable) this.card.getBackground();
        if (hasFocus) {
            int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
            double alpha = AppPrefs.isLightTheme() ? 0.88d : AppPrefs.videoCardThemeAlpha();
            background.setColor(Color.argb((int) (alpha * 255.0d), Color.red(accent), Color.green(accent), Color.blue(accent)));
            this.label.setTextColor(0xF5FFFFFF);
            this.view.bindTimelineItem(this.itemIndex);
        } else {
            background.setColor(Color.TRANSPARENT);
            this.label.setTextColor(AppPrefs.isLightTheme() ? 0xDE000000 : 0xF5FFFFFF);
        }
    }
}
