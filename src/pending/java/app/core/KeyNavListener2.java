package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key handler of the home tab's section subtitle (kind 6): up goes back to the current category
 * tab, down into the video grid, left to the sidebar. Other keys and key-up events pass on.
 */
public final class KeyNavListener2 implements View.OnKeyListener {
    public final int kind;
    public final HomeTabView host;

    public KeyNavListener2(int kind, HomeTabView host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                this.host.focusCurrentTab();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                this.host.videoGrid.requestFocus();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                this.host.callbacks.invoke();
                return true;
            default:
                return false;
        }
    }
}
