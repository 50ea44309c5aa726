package app.core;

import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Ref;

/**
 * Runs after the home tab's group menu is laid out: scrolls the entry column so the entry whose id
 * is selectedId (in the opening group) sits in the middle of the popup. Nothing scrolls when the
 * opening group does not hold it.
 */
public final class MenuScrollTask implements Runnable {
    public final List<Pair<String, List<PickerEntry>>> groups;
    public final Ref.IntRef selectedGroup;
    public final List<TextView> entryViews;
    public final int selectedId;
    public final ScrollView entryScroll;
    public final int popupHeight;

    public MenuScrollTask(List<Pair<String, List<PickerEntry>>> groups, Ref.IntRef selectedGroup, List<TextView> entryViews,
                          int selectedId, ScrollView entryScroll, int popupHeight) {
        this.groups = groups;
        this.selectedGroup = selectedGroup;
        this.entryViews = entryViews;
        this.selectedId = selectedId;
        this.entryScroll = entryScroll;
        this.popupHeight = popupHeight;
    }

    @Override
    public final void run() {
        Pair<String, List<PickerEntry>> group = (Pair<String, List<PickerEntry>>) ListUtils.getOrNull(this.selectedGroup.element, this.groups);
        if (group == null) {
            return;
        }
        List<PickerEntry> entries = group.getSecond();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).id == this.selectedId) {
                TextView row = (TextView) ListUtils.getOrNull(i, this.entryViews);
                if (row != null) {
                    int top = row.getTop() - (this.popupHeight - row.getHeight()) / 2;
                    this.entryScroll.scrollTo(0, Math.max(top, 0));
                }
                return;
            }
        }
    }
}
