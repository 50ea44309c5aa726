/*
 * One listener is built per group row, and the rows of one popup share selectedGroup, groupViews
 * and entryViews, so a click here changes what the other rows see. Clicking the group already
 * shown skips the rebuild of the entry column; in both cases the focus then moves to the column's
 * first entry when it has one.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


/**
 * Click on a group row in the home tab's group menu: selects the group (its entries fill the
 * entry column if another group was shown) and moves the focus to its first entry.
 */
public final class GroupClickListener implements View.OnClickListener {
    public final MutableInt selectedGroup;
    public final int groupIndex;
    public final List<PickerEntry> entries;
    public final PopupWindow window;
    public final TextView groupView;
    public final ArrayList<TextView> groupViews;
    public final boolean highlightGroup;
    public final LinearLayout entryList;
    public final ArrayList<TextView> entryViews;
    public final HomeTabView view;
    public final ValueTransform onSelect;

    public GroupClickListener(MutableInt selectedGroup, int groupIndex, List<PickerEntry> entries, PopupWindow window,
                              TextView groupView, ArrayList<TextView> groupViews, boolean highlightGroup, LinearLayout entryList,
                              ArrayList<TextView> entryViews, HomeTabView view, ValueTransform onSelect) {
        this.selectedGroup = selectedGroup;
        this.groupIndex = groupIndex;
        this.entries = entries;
        this.window = window;
        this.groupView = groupView;
        this.groupViews = groupViews;
        this.highlightGroup = highlightGroup;
        this.entryList = entryList;
        this.entryViews = entryViews;
        this.view = view;
        this.onSelect = onSelect;
    }

    @Override
    public final void onClick(View v) {
        // Compared before setting, so repeated clicks on the shown group leave the entry list and
        // highlight as they are.
        if (this.selectedGroup.value != this.groupIndex) {
            this.selectedGroup.value = this.groupIndex;
            // The refill runs before the highlight update and before the focus step, which reads
            // entryViews after this call.
            HomeTabView.fillEntryList(this.entryList, this.entryViews, this.view, this.groupViews, this.onSelect,
                    this.groupIndex, this.entries, this.window);
            HomeTabView.updateGroupHighlight(this.groupIndex, this.groupViews, this.highlightGroup);
        }
        // A group without entries leaves the focus on the group row.
        if (!this.entryViews.isEmpty()) {
            this.entryViews.get(0).requestFocus();
        }
    }
}
