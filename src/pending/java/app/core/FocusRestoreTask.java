package app.core;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Posted after the key-mapping list is rebuilt (KeyMappingBuilder): focus goes to the custom slot
 * of key code focusKey when one is given (a slot just renamed or set), else to the selected row
 * (kept in range), and the two refreshes held (row styles, the action list) run.
 */
public final class FocusRestoreTask implements Runnable {
    public final ArrayList rows;
    public final ArrayList labels;
    public final LinearLayout container;
    public final int focusKey;
    public final MutableInt selection;
    public final ValueHolder refreshA;
    public final ValueHolder refreshB;
    public final TextView title;
    public final float density;
    public final TextView subtitle;
    public final LinearLayout footer;
    public final TextView headerText;

    public FocusRestoreTask(ArrayList rows, ArrayList labels, LinearLayout container, int focusKey, MutableInt selection, ValueHolder refreshA, ValueHolder refreshB, TextView title, float density, TextView subtitle, LinearLayout footer, TextView headerText) {
        this.rows = rows;
        this.labels = labels;
        this.container = container;
        this.focusKey = focusKey;
        this.selection = selection;
        this.refreshA = refreshA;
        this.refreshB = refreshB;
        this.title = title;
        this.density = density;
        this.subtitle = subtitle;
        this.footer = footer;
        this.headerText = headerText;
    }

    @Override
    public final void run() {
        if (rows.isEmpty()) {
            return;
        }
        int target = -1;
        if (focusKey >= 0) {
            for (int i = 0; i < rows.size(); i++) {
                ItemInfo info = ((KeyRowViews) rows.get(i)).info;
                if (info.custom && info.keyCode == focusKey) {
                    target = i;
                    break;
                }
            }
        }
        if (target < 0) {
            target = Math.max(0, Math.min(selection.value, rows.size() - 1));
        }
        selection.value = target;
        View row = ((KeyRowViews) rows.get(target)).view;
        if (container.hasFocus() || focusKey >= 0) {
            row.requestFocus();
        }
        ((ItemSource) refreshA.value).invoke();
        ((ItemSource) refreshB.value).invoke();
    }
}
