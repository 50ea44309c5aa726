/*
 * Runs one of three actions on a GroupPickerPanel, chosen by mode. Mode 0 saves the checked
 * groups, mode 1 drops the dialog reference, and any other value clicks the confirm button.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ConfirmSelectionAction implements Action {
    public final int mode;
    public final GroupPickerPanel owner;

    public ConfirmSelectionAction(GroupPickerPanel groupSelectorDialog, int i) {
        this.mode = i;
        this.owner = groupSelectorDialog;
    }

    @Override
    public final Object invoke() {
        GroupPickerPanel groupSelectorDialog = this.owner;
        switch (this.mode) {
            case 0:
                ArrayList groups = groupSelectorDialog.groups;
                ArrayList groupIds = new ArrayList(CollectionUtils.sizeOrDefault(groups, 10));
                Iterator it = groups.iterator();
                while (it.hasNext()) {
                    groupIds.add(Long.valueOf(((RelationTag) it.next()).id));
                }
                ArrayList checkedIds = new ArrayList();
                for (Object obj : groupIds) {
                    // Only ids mapped to Boolean.TRUE are kept; ids that are missing or false are
                    // left out, and the list stays in group order.
                    if (UtilsKt.areEqual(groupSelectorDialog.checked.get(((Number) obj).longValue()), Boolean.TRUE)) {
                        checkedIds.add(obj);
                    }
                }
                // Comparing as sets ignores order, so the same picks in a different order start no
                // save.
                Set set = CollectionsKt.toSet(checkedIds);
                OverlayDismisser popupDialog = groupSelectorDialog.dialog;
                if (popupDialog != null) {
                    LinkedHashSet linkedHashSet = OverlayDismisser.pendingSessions;
                    popupDialog.dismiss(true);
                }
                // only save when the selection changed
                if (!set.equals(groupSelectorDialog.selectedIds)) {
                    // The ordered list, not the set, goes to a TaskRunner on a new thread, after
                    // the dialog has already been closed.
                    new Thread(new TaskRunner(groupSelectorDialog, checkedIds, 25)).start();
                }
                return MediaHelper.UNIT;
            case 1:
                groupSelectorDialog.dialog = null;
                return MediaHelper.UNIT;
            default:
                View view = groupSelectorDialog.confirmBtn;
                if (view == null) {
                    UtilsKt.throwUninitialized("confirmBtn");
                    throw null;
                }
                view.performClick();
                return MediaHelper.UNIT;
        }
    }
}
