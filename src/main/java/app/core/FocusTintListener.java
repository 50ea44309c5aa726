/*
 * Restyles a TextView whenever its focus changes. Mode 0 takes the filled background from the
 * SearchPanel and any other mode takes the outline background, while the text color depends on
 * focus state and the light-theme preference.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

/** 焦点变化时切换背景与文字颜色。 */
public final class FocusTintListener implements View.OnFocusChangeListener {
    public final int mode;
    public final TextView textView;
    public final SearchPanel focusStyle;

    /**
     * The mode is fixed at construction, so one listener instance always uses the same background
     * style.
     */
    public FocusTintListener(TextView tv, SearchPanel fs, int mode) {
        this.mode = mode;
        this.textView = tv;
        this.focusStyle = fs;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // ARGB color used while focused. In mode 0 it is also used when unfocused outside the
        // light theme.
        int i = -167772161;
        // Any mode other than 0 takes the outline path, where losing focus always switches to one
        // of two colors chosen by theme.
        switch (this.mode) {
            case 0:
                TextView textView = this.textView;
                textView.setBackground(this.focusStyle.createFilledBackground(hasFocus));
                if (!hasFocus) {
                    AppPrefs appPrefs = AppPrefs.INSTANCE;
                    if (AppPrefs.isLightTheme()) {
                        i = -570425344;
                    }
                }
                textView.setTextColor(i);
                return;
            default:
                TextView textView2 = this.textView;
                textView2.setBackground(this.focusStyle.createOutlineBackground(hasFocus));
                if (!hasFocus) {
                    AppPrefs appPrefs2 = AppPrefs.INSTANCE;
                    if (AppPrefs.isLightTheme()) {
                        i = -1728053248;
                    } else {
                        i = -905969665;
                    }
                }
                textView2.setTextColor(i);
                return;
        }
    }
}
