package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on a key-mapping row (kind 0), read by its click listener (RenameClickListener): a touch
 * that starts on an unfocused row only selects it (firstTouch), and a touch the list took over for
 * scrolling is marked (scrolled). The event is not consumed.
 */
public final class RowTouchListener implements View.OnTouchListener {
    public final Flag firstTouch;
    public final Flag scrolled;
    public final View row;
    public final int kind;

    public RowTouchListener(Flag firstTouch, Flag scrolled, View row, int kind) {
        this.firstTouch = firstTouch;
        this.scrolled = scrolled;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                firstTouch.value = !row.hasFocus();
                scrolled.value = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrolled.value = true;
                break;
            default:
                break;
        }
        return false;
    }
}
