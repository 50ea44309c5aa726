/*
 * Builds one choice row on a SettingsPanel each time it is invoked. The current value from
 * indexSource is turned into a selected index by converter, and the row gets an ActionDispatcher2
 * built from mapper and entries as its listener. The resulting callback is recorded in the
 * target's rowViews together with converter and indexSource, so each invoke adds both a new row
 * and a new entry.
 */
package app.core;

import java.util.List;

public final class IndexedAction implements ItemSource {
    public final ValueTransform converter;
    public final ItemSource indexSource;
    public final List items;
    public final ValueTransform mapper;
    public final String name;
    public final SettingsPanel source;
    public final SettingsPanel2 target;
    public final String type;
    public final List entries;

    public IndexedAction(ValueTransform valueTransform, ItemSource itemSource, SettingsPanel settingsPanel, String str, String str2, List list, SettingsPanel2 settingsPanel2, ValueTransform valueTransform2, List list2) {
        this.converter = valueTransform;
        this.indexSource = itemSource;
        this.source = settingsPanel;
        this.name = str;
        this.type = str2;
        this.items = list;
        this.target = settingsPanel2;
        this.mapper = valueTransform2;
        this.entries = list2;
    }

    @Override // app.core.ItemSource
    public final Object invoke() {
        ItemSource itemSource = this.indexSource;
        int intValue = ((Number) this.converter.invoke(itemSource.invoke())).intValue();
        // A negative index, such as -1 for a value the converter does not know, selects the first
        // entry.
        if (intValue < 0) {
            intValue = 0;
        }
        // The listener is built from mapper and entries with argument 29. The row then gets the
        // name, type, items and clamped index.
        ActionDispatcher2 actionDispatcher2 = new ActionDispatcher2(this.mapper, this.entries, 29);
        UiCallback callback = this.source.createChoiceRow(this.name, this.type, this.items, intValue, actionDispatcher2);
        this.target.rowViews.add(new ActionTask(callback, this.converter, itemSource, 12));
        return MediaHelper.UNIT;
    }
}
