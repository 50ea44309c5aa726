package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Focus of a file picker row (kind 0): the theme colour at alpha fills the row while it has the
 * focus, and the fill goes when it loses it.
 */
public final class RowFocusListener implements View.OnFocusChangeListener {
    public final int alpha;
    public final int themeColor;
    public final int kind;
    public final RowHolder holder;

    public RowFocusListener(int alpha, int themeColor, int kind, RowHolder holder) {
        this.alpha = alpha;
        this.themeColor = themeColor;
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        GradientDrawable background = (GradientDrawable) this.holder.row.getBackground();
        int color = this.themeColor;
        background.setColor(hasFocus ? Color.argb(this.alpha, Color.red(color), Color.green(color), Color.blue(color)) : 0);
    }
}
