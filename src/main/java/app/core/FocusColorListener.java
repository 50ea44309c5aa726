package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class FocusColorListener implements View.OnFocusChangeListener {
    public final int mode;
    public final GroupPickerPanel outerThis;
    public final LinearLayout row;
    public final TextView label;

    public FocusColorListener(GroupPickerPanel groupPickerPanel, LinearLayout linearLayout, TextView textView, int i) {
        this.mode = i;
        this.outerThis = groupPickerPanel;
        this.row = linearLayout;
        this.label = textView;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        // Mode 0 gives the label a color that ignores focus and changes only with the theme. Other
        // modes use the theme color when unfocused (darkened in the light theme) and the standard color
        // when focused.
        switch (this.mode) {
            case 0:
                this.outerThis.applyRowBackground(this.row, hasFocus);
                this.label.setTextColor(!hasFocus ? (AppPrefs.INSTANCE.isLightTheme() ? -570425344 : -167772161) : (AppPrefs.INSTANCE.isLightTheme() ? -570425344 : -167772161));
                break;
            default:
                // The row background follows focus in both modes.
                this.outerThis.applyRowBackground(this.row, hasFocus);
                this.label.setTextColor(!hasFocus ? (AppPrefs.INSTANCE.isLightTheme() ? AppPrefs.INSTANCE.darkenColor(AppPrefs.INSTANCE.themeColor()) : AppPrefs.INSTANCE.themeColor()) : (AppPrefs.INSTANCE.isLightTheme() ? -570425344 : -167772161));
                break;
        }
    }
}
