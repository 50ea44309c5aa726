package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * D-pad right on a key-mapping row (kind 2) moves focus into the action list (ActionRow views):
 * to the row's current action when that one can take focus, else to the first that can. A locked
 * key's actions are disabled, so focus stays.
 */
public final class RowKeyListener implements View.OnKeyListener {
    public final int index;
    public final int kind;
    public final ItemInfo info;
    public final ValueHolder refresh;
    public final ArrayList actionRows;

    public RowKeyListener(int index, int kind, ItemInfo info, ValueHolder refresh, ArrayList actionRows) {
        this.index = index;
        this.kind = kind;
        this.info = info;
        this.refresh = refresh;
        this.actionRows = actionRows;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        int current = ((Number) info.valueGetter.invoke()).intValue();
        View target = null;
        for (int i = 0; i < actionRows.size(); i++) {
            View container = ((ActionRow) actionRows.get(i)).container;
            if (!container.isFocusable()) {
                continue;
            }
            if (target == null || i == current) {
                target = container;
            }
            if (i == current) {
                break;
            }
        }
        return target != null && target.requestFocus();
    }
}
