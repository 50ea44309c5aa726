/*
 * Routes D-pad and confirm key presses between the search page's controls, using a small table of
 * moves for each mode. Most branches either call requestFocus on a control fetched from the owner
 * or delegate to owner helpers such as focusKeyboardRow, focusSuggestions and the input handler.
 * Confirm keys switch the key layout, submit the current query or schedule a deferred task.
 * Returning true consumes the key, so the framework's own focus search does not run for that
 * press.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The search page's input controls (BlurContainer): the full-keyboard (0), search (1), history
 * clear (2), search field (3), clear (4), backspace (5) and T9 (any other) buttons. One listener
 * class serves several views, and mode picks the behaviour. Every mode acts only on
 * key-down (action 0), so key-up events are never consumed.
 */
public final class PlayerKeyListener implements View.OnKeyListener {
    public final int mode;
    public final BlurContainer owner;

    public PlayerKeyListener(BlurContainer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (this.mode) {
            case 0: {
                // The raw codes 19, 20, 21, 22, 23 and 66 are KeyEvent's DPAD_UP, DOWN, LEFT,
                // RIGHT, CENTER and ENTER, the same keys other modes name through the constants.
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                switch (keyCode) {
                    case 19:
                        UtilsKt.checkNotNull(v);
                        c.focusKeyboardRow(v);
                        return true;
                    // Down is consumed with no action, so focus cannot leave this button downward.
                    case 20: return true;
                    case 21:
                        c.getT9Button().requestFocus();
                        return true;
                    case 22:
                        c.getSearchButton().requestFocus();
                        return true;
                    case 23:
                    case 66:
                        // Only the first press switches the layout. Auto-repeat events from a held
                        // key are still consumed, but they do not switch it again.
                        if (event.getRepeatCount() == 0) c.setInputMode(KeyLayout.QWERTY);
                        return true;
                    default: return false;
                }
            }
            case 1: {
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                // Up and Right move focus and then reach the shared return true below. Down is
                // swallowed, and any other key returns false so the system handles it.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    UtilsKt.checkNotNull(v);
                    c.focusKeyboardRow(v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    UtilsKt.checkNotNull(v);
                    c.focusSuggestions(v);
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    // The query is read when the key is pressed and submitted once per press;
                    // repeats are consumed without resubmitting.
                    if (event.getRepeatCount() == 0) c.submitSearch(c.getQuery());
                    return true;
                } else return false;
                return true;
            }
            case 2: {
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    // With no history entries, Down is still consumed, so focus stays on this
                    // button instead of moving elsewhere.
                    if (c.getHistoryItems().isEmpty()) return true;
                    // Focus goes to the first history entry, cast to TextView.
                    TextView tv = (TextView) CollectionUtils.first(c.getHistoryItems());
                    tv.requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    c.getHistoryToggle().requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    return true;
                } else return false;
                return true;
            }
            case 3: {
                BlurContainer c = owner;
                // The field is fetched before the action check, but non-down events still return
                // false.
                EditText ed = c.getSearchField();
                if (event.getAction() != 0) return false;
                boolean handled;
                switch (keyCode) {
                    case 19:
                        handled = true;
                        return handled;
                    case 20:
                        c.getClearButton().requestFocus();
                        return true;
                    case 21: {
                        int pos = ed.getSelectionStart();
                        // Left moves the caret one step, so a caret at 3 becomes 2. At the start
                        // of the text, or with no selection (-1), Left hands off to the input
                        // handler instead.
                        if (pos <= 0) c.getInputHandler().invoke();
                        else ed.setSelection(pos - 1);
                        return true;
                    }
                    case 22: {
                        int pos = ed.getSelectionEnd();
                        android.text.Editable txt = ed.getText();
                        // A null Editable counts as length 0, so Right then never moves the caret.
                        // At the end of the text the key is still consumed, which keeps focus
                        // inside the field.
                        int len = txt != null ? txt.length() : 0;
                        if (pos < len) ed.setSelection(pos + 1);
                        return true;
                    }
                    case 23:
                    case 66:
                        handled = true;
                        if (event.getRepeatCount() == 0) {
                            // Confirm does not act inline; the work is posted to the owner's main
                            // handler with a 100 ms delay.
                            c.mainHandler.postDelayed(new ViewTask3(c, 1), 100L);
                        }
                        return handled;
                    default:
                        handled = false;
                        return handled;
                }
            }
            case 4: {
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                // Down is not handled here and returns false, leaving it to default navigation.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    c.getSearchField().requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    c.getInputHandler().invoke();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    c.getBackspaceButton().requestFocus();
                } else return false;
                return true;
            }
            case 5: {
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                // Only Up and Right are handled; Left and Down return false.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    c.getSearchField().requestFocus();
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    UtilsKt.checkNotNull(v);
                    c.focusSuggestions(v);
                } else return false;
                return true;
            }
            default: {
                if (event.getAction() != 0) return false;
                BlurContainer c = owner;
                switch (keyCode) {
                    case 19:
                        UtilsKt.checkNotNull(v);
                        c.focusKeyboardRow(v);
                        return true;
                    case 20: return true;
                    case 21:
                        // Left delegates to the input handler, the same call mode 4 makes for
                        // Left.
                        c.getInputHandler().invoke();
                        return true;
                    case 22:
                        c.getFullButton().requestFocus();
                        return true;
                    case 23:
                    case 66:
                        if (event.getRepeatCount() == 0) c.setInputMode(KeyLayout.T9);
                        return true;
                    default: return false;
                }
            }
        }
    }
}
