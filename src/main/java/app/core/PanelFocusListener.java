/*
 * Restyles a chip's background, label and icon whenever its focus changes, reading the shared
 * checked Flag each time so the unfocused look matches the chip's current state.
 */
package app.core;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Focus style of a chip in a chip group: focused chips get the accent fill and light text; on
 * focus loss the checked or unchecked look comes back (the same colours SettingsPanel.toggleChip
 * uses).
 */
public final class PanelFocusListener implements View.OnFocusChangeListener {
    public final LinearLayout chip;
    public final SettingsPanel2 host;
    public final TextView label;
    public final ImageView icon;
    /**
     * Read anew on every focus change, so a toggle made while the chip is focused shows once focus
     * leaves.
     */
    public final Flag checked;
    public final int kind;

    public PanelFocusListener(LinearLayout chip, SettingsPanel2 host, TextView label, ImageView icon, Flag checked, int kind) {
        this.chip = chip;
        this.host = host;
        this.label = label;
        this.icon = icon;
        this.checked = checked;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int accent = SettingsPanel.accentColor();
        // The cast needs the chip's background to be a GradientDrawable; its colour and stroke are
        // changed in place.
        GradientDrawable bg = (GradientDrawable) this.chip.getBackground();
        // One density-scaled pixel, truncated: density 2.0 gives 2 px, 1.5 gives 1 px.
        int stroke = (int) (1 * this.host.density);
        if (hasFocus) {
            bg.setColor(accent);
            bg.setStroke(stroke, accent);
            this.label.setTextColor(0xF5FFFFFF);
        } else if (this.checked.value) {
            // Alpha 20 of 255 is roughly an 8% accent tint; the stroke's 64 is about 25%.
            bg.setColor(Color.argb(20, Color.red(accent), Color.green(accent), Color.blue(accent)));
            bg.setStroke(stroke, Color.argb(64, Color.red(accent), Color.green(accent), Color.blue(accent)));
            this.label.setTextColor(AppPrefs.isLightTheme() ? 0x99000000 : 0xC9FFFFFF);
        } else {
            bg.setColor(0);
            bg.setStroke(stroke, AppPrefs.isLightTheme() ? 0xFFFFFFFF : 0xFF2A2A2A);
            this.label.setTextColor(AppPrefs.isLightTheme() ? 0x73000000 : 0xADFFFFFF);
        }
        // Runs after every branch, so the icon always follows the same focus and checked state.
        this.host.applyCheckIcon(this.icon, this.checked.value, hasFocus);
    }
}
