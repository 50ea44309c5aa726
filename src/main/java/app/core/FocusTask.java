package app.core;

import android.view.View;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Set;

/**
 * The follow-group picker's deferred steps, chosen by kind. Kind 1 runs on a worker thread: it
 * loads the user's follow groups and the groups this user is already in, and hands both to the
 * main thread (TaskRunnable8 kind 19, which builds the dialog; a null list there shows a failure
 * toast). Kind 0 runs after a group was created: it focuses that group's row, the one just above
 * the create row. Kind 2 runs once the dialog shows and focuses the first row.
 */
public final class FocusTask implements Runnable {
    public final GroupPickerPanel picker;
    public final int kind;

    public FocusTask(GroupPickerPanel picker, int kind) {
        this.picker = picker;
        this.kind = kind;
    }

    @Override
    public final void run() {
        GroupPickerPanel picker = this.picker;
        switch (this.kind) {
            case 1: {
                List groups = BilibiliApi.getRelationTags(true);
                Set selected = BilibiliApi.getRelationTagIds(picker.userId);
                picker.activity.runOnUiThread(new TaskRunnable8(groups, selected, picker, 19));
                return;
            }
            case 0: {
                LinearLayout rows = picker.rowsColumn;
                // The new group was appended, so its row sits just before the create row.
                View row = rows != null ? rows.getChildAt(rows.getChildCount() - 2) : null;
                if (row != null) {
                    row.requestFocus();
                }
                return;
            }
            default:
                // Key code 21 (DPAD_LEFT) makes focusRow take the first row.
                picker.focusRow(21);
                return;
        }
    }
}
