package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Key listener for an item of a digit input: passes keys to the input handler
 * and enters the item's digit on a confirm key.
 */
public final class RemoteKeyListener implements View.OnKeyListener {
    public final ValueHolder host;
    public final int index;
    public final StringBuilder buffer;
    public final TextView view1;
    public final TextView view2;
    public final ValueTransform navigator;

    /**
     * handlePinKey receives view1 before view2, but onDigitPressed receives view2 before view1;
     * keep that order when changing either call.
     */
    public RemoteKeyListener(
            ValueHolder host,
            int index,
            StringBuilder buffer,
            TextView view1,
            TextView view2,
            ValueTransform navigator
    ) {
        this.host = host;
        this.index = index;
        this.buffer = buffer;
        this.view1 = view1;
        this.view2 = view2;
        this.navigator = navigator;
    }

    /**
     * Handles remote digit key presses.
     *
     * @param v       the view
     * @param keyCode the key code
     * @param event   the key event
     * @return true if consumed
     */
    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        KeyEvent event2 = event;
        UtilsKt.checkNotNull(event2);
        StringBuilder stringBuilder = buffer;
        TextView textView = view1;
        TextView textView2 = view2;
        ValueTransform valueTransform = navigator;

        // PIN handling gets every key first; if it consumes the key, the confirm check below never
        // runs.
        if (MediaHelper.handlePinKey(
                stringBuilder, textView, textView2, valueTransform, keyCode, event)) {
            return true;
        }

        // only the first press of DPAD_CENTER (23) or ENTER (66) counts
        if (event.getAction() != 0 || event.getRepeatCount() != 0
                || (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)) {
            // Key releases, repeats and every other key return false, so they fall through to the
            // view's own handling.
            return false;
        }

        // host.value must be a List of Numbers with at least index + 1 entries; otherwise the cast
        // or get throws.
        MediaHelper.onDigitPressed(stringBuilder, textView2, textView,
                valueTransform,
                ((Number) ((List) host.value).get(index)).intValue());
        return true;
    }
}
