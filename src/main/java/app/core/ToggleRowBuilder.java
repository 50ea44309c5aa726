/*
 * Adds one switch row to a settings panel when invoked. The detail line comes from extra, or is
 * empty when extra is absent. The row uses the panel's accent colour and reports changes to
 * onChange, and a secondary row is indented.
 */
package app.core;

/**
 * Builds an on/off row through SettingsPanel.createSwitchRow; the detail line comes from extra
 * when given. A secondary toggle is indented under the one before it.
 */
public final class ToggleRowBuilder implements ItemSource {
    public final boolean checked;
    public final SettingsPanel2 host;
    public final SettingsPanel panel;
    public final String label;
    public final boolean secondary;
    public final ValueTransform onChange;
    public final DetailProvider extra;

    public ToggleRowBuilder(boolean checked, SettingsPanel2 host, SettingsPanel panel, String label, boolean secondary, ValueTransform onChange, DetailProvider extra) {
        this.checked = checked;
        this.host = host;
        this.panel = panel;
        this.label = label;
        this.secondary = secondary;
        this.onChange = onChange;
        this.extra = extra;
    }

    @Override
    public final Object invoke() {
        // A null provider and a null detail both become an empty string, so createSwitchRow never
        // gets a null detail.
        String detail = this.extra != null ? this.extra.invoke() : "";
        this.panel.createSwitchRow(this.label, detail != null ? detail : "", this.checked, SettingsPanel.Companion.accentColor(), this.onChange);
        if (this.secondary) {
            // This relies on createSwitchRow having appended the row as the container's last
            // child. The indent is 24 density-scaled pixels added to the row's own left padding,
            // for example 48 px at density 2.
            android.view.View row = this.panel.container.getChildAt(this.panel.container.getChildCount() - 1);
            row.setPadding(row.getPaddingLeft() + (int) (24 * this.host.density), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        }
        return MediaHelper.UNIT;
    }
}
