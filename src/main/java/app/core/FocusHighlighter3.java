/*
 * Focus listener that restyles one background drawable and its text view whenever the watched view
 * gains or loses focus, passing the focus state to one of two static styling routines on
 * SettingsPanel2 chosen by a fixed mode.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

public final class FocusHighlighter3 implements View.OnFocusChangeListener {
    public final GradientDrawable drawable;
    public final TextView textView;
    public final int mode;
    public FocusHighlighter3(GradientDrawable drawable, TextView textView, int mode) {
        this.drawable = drawable;
        this.textView = textView;
        this.mode = mode;
    }
    @Override public void onFocusChange(View v, boolean hasFocus) {
        // Mode 0 uses the selected-state styling; every other mode value falls through to the
        // plain focus styling.
        switch (this.mode) {
            case 0:
                SettingsPanel2.applySelectedStyle(this.drawable, this.textView, hasFocus);
                return;
            default:
                SettingsPanel2.styleFocus(this.drawable, this.textView, hasFocus);
        }
    }
}
