package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * Key listeners of small dialogs, told apart by kind. Kinds 6 and 7 are the two buttons of the
 * startup agreement dialog (6 Exit, 7 Accept; DeferredDialogTask): left and right move the focus
 * to the other button, and the confirm keys run the button's action once through
 * {@link ActionDispatcher#dispatch} (the first press dismisses the overlay held in the holder and
 * runs the action; later presses do nothing). Keys are acted on when pressed; other keys and kinds
 * are left to the view.
 */
public final class MultiKeyListener implements View.OnKeyListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final int kind;

    public MultiKeyListener(Object first, Object second, Object third, Object fourth, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        switch (this.kind) {
            case 6:
            case 7: {
                View other = (View) this.first;
                Flag done = (Flag) this.second;
                ValueHolder host = (ValueHolder) this.third;
                Action action = (Action) this.fourth;
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        other.requestFocus();
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        if (event.getRepeatCount() == 0) {
                            ActionDispatcher.dispatch(done, host, action);
                        }
                        return true;
                    default:
                        return false;
                }
            }
            default:
                return false;
        }
    }
}
