/*
 * Holds a settings panel together with the main activity in two final fields, with no behaviour of
 * its own.
 */
package app.core;

import com.elvetix.bt.NativeMainActivity;

public final class PanelHost {
    public final SettingsPanel2 panel;
    public final NativeMainActivity activity;

    public PanelHost(SettingsPanel2 panel, NativeMainActivity activity) {
        this.panel = panel;
        this.activity = activity;
    }
}
