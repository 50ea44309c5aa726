/*
 * Runnable whose action code selects one of three refreshes for the given key. Code 0 pushes the
 * key as updated text to every banner in MainHandler.banners, and 1 shows it on each banner. Any
 * other code refreshes the plugin row for that key in each connected settings panel whose current
 * category is the plugins page.
 */
package app.core;

import com.elvetix.bt.R;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class TabRefreshTask implements Runnable {
    public final String key;
    public final int action;

    public TabRefreshTask(String key, int action) {
        this.action = action;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                Iterator iterator = MainHandler.banners.values().iterator();
                while (iterator.hasNext()) {
                    ((BannerView) iterator.next()).updateText(this.key);
                }
                break;
            }
            case 1: {
                Iterator iterator = MainHandler.banners.values().iterator();
                while (iterator.hasNext()) {
                    ((BannerView) iterator.next()).showText(this.key);
                }
                break;
            }
            default: {
                // Iterating a CopyOnWriteArrayList walks a snapshot, so connections added or
                // removed during the loop do not disturb it.
                for (PanelHost host : (CopyOnWriteArrayList<PanelHost>) PluginConfigServer.connections) {
                    SettingsPanel2 panel = host.panel;
                    // firstCategoryMs is cleared for every panel, including those skipped just
                    // below.
                    panel.firstCategoryMs = null;
                    List list = SettingsPanel2.categories(panel);
                    // refreshJob indexes the category list, and only a panel whose selected
                    // category equals the plugins label continues. getOrNull yields null for an
                    // out-of-range index, so such a panel is skipped.
                    if (!UtilsKt.areEqual(CollectionsKt.getOrNull(panel.refreshJob, list), host.activity.getString(R.string.settings_nav_plugins))) {
                        continue;
                    }
                    ItemSource source = (ItemSource) panel.pluginRows.get(this.key);
                    // A key with no registered plugin row is ignored.
                    if (source != null) {
                        source.invoke();
                    }
                }
            }
        }
    }
}
