package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * One listener class serves several views, and mode picks the behaviour. Every mode acts only on
 * key-down (action 0), so key-up events are never consumed.
 */
public final class PlayerKeyListener implements View.OnKeyListener {
    public final int mode;
    public final Colors owner;

    public PlayerKeyListener(Colors owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        // Key codes are the standard KeyEvent values: 19 up, 20 down, 21 left, 22 right, 23
        // centre, 66 enter.
        switch (this.mode) {
            case 0: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                switch (keyCode) {
                    case 19:
                        UtilsKt.checkNotNull(v);
                        c.moveFocusUp(v);
                        return true;
                    // Down is consumed without moving, so focus cannot leave this row downward.
                    case 20: return true;
                    case 21:
                        c.qwertyLeftView.requestFocus();
                        return true;
                    case 22:
                        c.qwertyRightView.requestFocus();
                        return true;
                    case 23:
                    case 66:
                        // Repeat count 0 means a held key switches the layout once, not on every
                        // auto-repeat.
                        if (event.getRepeatCount() == 0) c.switchLayout(KeyLayout.QWERTY);
                        return true;
                    default: return false;
                }
            }
            case 1: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                // Left is not handled here, so the framework's own focus search applies.
                if (keyCode == 19) {
                    UtilsKt.checkNotNull(v);
                    c.moveFocusUp(v);
                } else if (keyCode == 20) {
                    return true;
                } else if (keyCode == 22) {
                    UtilsKt.checkNotNull(v);
                    c.moveFocusRight(v);
                } else if (keyCode == 23 || keyCode == 66) {
                    if (event.getRepeatCount() == 0) c.select(c.selectedItem);
                    return true;
                } else return false;
                return true;
            }
            case 2: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                if (keyCode == 19) {
                    return true;
                } else if (keyCode == 20) {
                    // With no item views, down is still consumed and focus stays where it is.
                    if (!c.hasItemViews()) return true;
                    TextView tv = (TextView) CollectionExtensions.first(c.itemViews);
                    tv.requestFocus();
                } else if (keyCode == 21) {
                    c.headerLeftView.requestFocus();
                } else if (keyCode == 22) {
                    return true;
                } else return false;
                return true;
            }
            case 3: {
                Colors c = owner;
                EditText ed = c.input;
                if (event.getAction() != 0) return false;
                boolean handled;
                switch (keyCode) {
                    case 19:
                        handled = true;
                        return handled;
                    case 20:
                        c.belowInputView.requestFocus();
                        return true;
                    case 21: {
                        int pos = ed.getSelectionStart();
                        // At the start of the text, or with no selection (-1), left leaves the
                        // input through exitAction. Otherwise it moves the caret one character
                        // left.
                        if (pos <= 0) c.exitAction.invoke();
                        else ed.setSelection(pos - 1);
                        return true;
                    }
                    case 22: {
                        int pos = ed.getSelectionEnd();
                        android.text.Editable txt = ed.getText();
                        // Null text counts as length 0, so right never moves the caret past the
                        // end.
                        int len = txt != null ? txt.length() : 0;
                        if (pos < len) ed.setSelection(pos + 1);
                        return true;
                    }
                    case 23:
                    case 66:
                        handled = true;
                        if (event.getRepeatCount() == 0) {
                            // Confirm runs 100 ms later on c.handler, once per press.
                            c.handler.postDelayed(new ViewTask2(c, 1), 100L);
                        }
                        return handled;
                    default:
                        handled = false;
                        return handled;
                }
            }
            case 4: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                if (keyCode == 19) {
                    c.input.requestFocus();
                } else if (keyCode == 21) {
                    c.exitAction.invoke();
                } else if (keyCode == 22) {
                    c.belowInputRightView.requestFocus();
                } else return false;
                return true;
            }
            case 5: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                if (keyCode == 19) {
                    c.input.requestFocus();
                } else if (keyCode == 22) {
                    UtilsKt.checkNotNull(v);
                    c.moveFocusRight(v);
                } else return false;
                return true;
            }
            // Mirrors mode 0, but with left leaving through exitAction and confirm switching to
            // T9.
            default: {
                if (event.getAction() != 0) return false;
                Colors c = owner;
                switch (keyCode) {
                    case 19:
                        UtilsKt.checkNotNull(v);
                        c.moveFocusUp(v);
                        return true;
                    case 20: return true;
                    case 21:
                        c.exitAction.invoke();
                        return true;
                    case 22:
                        c.t9RightView.requestFocus();
                        return true;
                    case 23:
                    case 66:
                        if (event.getRepeatCount() == 0) c.switchLayout(KeyLayout.T9);
                        return true;
                    default: return false;
                }
            }
        }
    }
}
