package app.core;

/**
 * Run when an overlay opened from the settings panel is dismissed (kind 27: the launch log). The
 * panel forgets it as its popup and runs its refresh callbacks.
 */
public final class SettingsPanelCallback implements ItemSource {
    public final SettingsPanel2 panel;
    public final int kind;

    public SettingsPanelCallback(SettingsPanel2 panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        this.panel.popup = null;
        this.panel.runRefreshCallbacks();
        return MediaHelper.UNIT;
    }
}
