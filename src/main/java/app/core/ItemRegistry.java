/*
 * A process-wide list of Plugin objects, reached through the single static instance, that can be
 * searched by id and added to without repeating an id.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

public final class ItemRegistry {
    public static final ItemRegistry instance = new ItemRegistry();
    public final ArrayList items = new ArrayList();

    /**
     * Scans the list and returns the first plugin whose getId equals the given id, or null when
     * none matches.
     */
    public final Plugin findById(String str) {
        Object obj;
        Iterator it = this.items.iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((Plugin) obj).getId().equals(str)) {
                break;
            }
        }
        if (obj instanceof Plugin) {
            return (Plugin) obj;
        }
        return null;
    }

    public final void addIfAbsent(Plugin plugin) {
        ArrayList arrayList = this.items;
        // The items field is initialised and final, so on an empty list the scan is skipped and
        // the plugin is added directly.
        if (arrayList == null || !arrayList.isEmpty()) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                // Only ids are compared, so a different Plugin object with an id already present
                // is silently not added.
                if (((Plugin) it.next()).getId().equals(plugin.getId())) {
                    return;
                }
            }
        }
        arrayList.add(plugin);
    }
}
