package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Keys of a group row in the home tab's group menu (kind 1): right enters the entry column at its
 * first entry; up on the first group and down on the last one are swallowed so the focus stays in
 * the column. The entries' left key comes back (KeyNavigationListener2 kind 1).
 */
public final class GroupKeyListener implements View.OnKeyListener {
    public final List<TextView> entryViews;
    public final int groupIndex;
    public final List<TextView> groupViews;
    public final int kind;

    public GroupKeyListener(List<TextView> entryViews, int groupIndex, List<TextView> groupViews, int kind) {
        this.entryViews = entryViews;
        this.groupIndex = groupIndex;
        this.groupViews = groupViews;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!this.entryViews.isEmpty()) {
                    this.entryViews.get(0).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                return this.groupIndex == 0;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return this.groupIndex == this.groupViews.size() - 1;
            default:
                return false;
        }
    }
}
