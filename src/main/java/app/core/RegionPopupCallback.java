package app.core;

import android.content.SharedPreferences;

/**
 * Kind 4: the area chosen in a region server's area popup (ActionMenuTask 0), as an index into
 * the panel's categories. The server keeps its name and URL and takes the area; the section is
 * redrawn with focus on it ("name|url" to listener).
 */
public final class RegionPopupCallback implements ValueTransform {
    public final SettingsPanel2 panel;
    public final RegionUnlockPlugin handler;
    public final SharedPreferences prefs;
    public final RegionEntry entry;
    public final ValueTransform listener;
    public final int kind;

    public RegionPopupCallback(SettingsPanel2 panel, RegionUnlockPlugin handler, SharedPreferences prefs, RegionEntry entry, ValueTransform listener, int kind) {
        this.panel = panel;
        this.handler = handler;
        this.prefs = prefs;
        this.entry = entry;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object index) {
        String area = (String) this.panel.categories.get(((Integer) index).intValue());
        RegionEntry entry = this.entry;
        this.handler.renameEntry(this.prefs, entry.name, entry.baseUrl, entry.name, entry.baseUrl, area);
        this.listener.invoke(entry.name + "|" + entry.baseUrl);
        return MediaHelper.UNIT;
    }
}
