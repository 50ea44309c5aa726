package app.core;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Posted to a popup's content once it is shown (kind 22: the home tab's group menu): moves the
 * focus into the popup, onto its first focusable row. Nothing happens once the popup is closed.
 */
public final class PopupTask implements Runnable {
    public final int kind;
    public final PopupWindow window;

    public PopupTask(int kind, PopupWindow window) {
        this.kind = kind;
        this.window = window;
    }

    @Override
    public final void run() {
        if (!this.window.isShowing()) {
            return;
        }
        View content = this.window.getContentView();
        if (content != null) {
            content.requestFocus();
        }
    }
}
