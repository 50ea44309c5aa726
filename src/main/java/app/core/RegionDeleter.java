package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Kind 0: "delete" in a region server's delete confirmation (ActionMenuTask 2): the server is
 * removed and the section redrawn (an empty focus key to listener).
 */
public final class RegionDeleter implements DialogInterface.OnClickListener {
    public final RegionUnlockPlugin handler;
    public final SharedPreferences prefs;
    public final RegionEntry entry;
    public final ValueTransform listener;
    public final int kind;

    public RegionDeleter(RegionUnlockPlugin handler, SharedPreferences prefs, RegionEntry entry, ValueTransform listener, int kind) {
        this.handler = handler;
        this.prefs = prefs;
        this.entry = entry;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.handler.removeEntry(this.prefs, this.entry.name, this.entry.baseUrl);
        this.listener.invoke("");
    }
}
