package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * Back (or Escape) on the button closes the overlay kept in the holder (kind 0, the emergency
 * notice's), like its click does; other keys take their usual way.
 */
public final class HolderKeyListener implements View.OnKeyListener {
    public final ValueHolder holder;
    public final int kind;

    public HolderKeyListener(ValueHolder holder, int kind) {
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_ESCAPE) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            Object overlay = holder.value;
            if (overlay instanceof OverlayDismisser) {
                ((OverlayDismisser) overlay).dismiss(true);
            }
        }
        return true;
    }
}
