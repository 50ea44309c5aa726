package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * D-pad keys of a row of buttons, in two forms.
 *
 * The series page's tab rows (PgcHomeView, categories or entries): while the row's reorder runs
 * every key goes to it; OK pressed long starts the reorder (as a long click does) and a short
 * press clicks the tab; left of the first tab goes to the sidebar, down from the categories to
 * the entries and from the entries into the list, up from the entries back to the categories.
 *
 * The usage page's action buttons (UsageView): OK runs the button's action, except on the clear
 * button, which clears the data only when held (onEnter runs after a second and sets refocus; a
 * short press shows the hint); left/right move between the buttons of the row.
 */
public final class KeyListener implements View.OnKeyListener {
    public final int kind;
    public final RotatingFocusController controller;
    public final LongPressDetector detector;
    public final List<?> tabs;
    public final View button;
    public final boolean flag;
    public final PgcHomeView pgcView;
    public final Flag refocus;
    public final Runnable onEnter;
    public final ItemSource action;

    public KeyListener(RotatingFocusController controller, LongPressDetector detector, List<?> tabs, RotatedTextView tab,
                       boolean isCategory, PgcHomeView view) {
        this.kind = 0;
        this.controller = controller;
        this.detector = detector;
        this.tabs = tabs;
        this.button = tab;
        this.flag = isCategory;
        this.pgcView = view;
        this.refocus = null;
        this.onEnter = null;
        this.action = null;
    }

    public KeyListener(boolean isClear, Flag refocus, TaskDispatcher onEnter, ItemSource action, UsageView owner, TextView button) {
        this.kind = 1;
        this.controller = null;
        this.detector = null;
        this.tabs = null;
        this.button = button;
        this.flag = isClear;
        this.pgcView = null;
        this.refocus = refocus;
        this.onEnter = onEnter;
        this.action = action;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
        return this.kind == 0 ? onTabKey(keyCode, event) : onButtonKey(keyCode, event);
    }

    private boolean onTabKey(int keyCode, KeyEvent event) {
        RotatingFocusController controller = this.controller;
        if (controller.running) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                controller.onKey(keyCode, event);
            }
            return true;
        }
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        int index = this.tabs.indexOf(this.button);
        PgcHomeView view = this.pgcView;
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (!center) {
                return false;
            }
            // A release whose press went elsewhere (the filter's Apply, which closes the popup and
            // hands focus here) clicks nothing.
            boolean pressed = this.detector.pendingTask != null;
            this.detector.cancelPending();
            boolean longPress = this.detector.triggered;
            this.detector.triggered = false;
            if (pressed && !longPress) {
                this.button.performClick();
            }
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (event.getRepeatCount() == 0) {
                    final View tab = this.button;
                    final LongClickHandler longClick = new LongClickHandler((RotatedTextView) tab, view, controller, this.tabs, this.flag);
                    this.detector.schedule(() -> {
                        longClick.onLongClick(tab);
                        return MediaHelper.UNIT;
                    });
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (index <= 0) {
                    view.navigator.invoke();
                } else {
                    ((View) this.tabs.get(index - 1)).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (index >= 0 && index < this.tabs.size() - 1) {
                    ((View) this.tabs.get(index + 1)).requestFocus();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!this.flag) {
                    view.focusFirstCategory();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (this.flag) {
                    view.focusFirstEntry();
                } else if (view.contentGrid.getVisibility() == View.VISIBLE) {
                    view.contentGrid.realignSelection();
                } else if (!view.timelineCards.isEmpty()) {
                    // The timeline's card: the page's own rule (the last focused, else today's).
                    return view.handleKeyEvent(controller, this.detector, (List<RotatedTextView>) this.tabs,
                            (RotatedTextView) this.button, false, keyCode, event);
                }
                return true;
            default:
                return false;
        }
    }

    private boolean onButtonKey(int keyCode, KeyEvent event) {
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        if (center) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                if (this.flag) {
                    this.refocus.value = false;
                    this.button.postDelayed(this.onEnter, 1000L);
                } else {
                    this.action.invoke();
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP && this.flag) {
                this.button.removeCallbacks(this.onEnter);
                // Released before the clear ran: the hint says to hold the button.
                if (!this.refocus.value) {
                    this.action.invoke();
                }
            }
            return true;
        }
        if (event.getAction() != KeyEvent.ACTION_DOWN || !(this.button.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup row = (ViewGroup) this.button.getParent();
        int index = row.indexOfChild(this.button);
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int step = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1;
            for (int i = index + step; i >= 0 && i < row.getChildCount(); i += step) {
                View next = row.getChildAt(i);
                if (next.isFocusable() && next.getVisibility() == View.VISIBLE) {
                    next.requestFocus();
                    return true;
                }
            }
            return true;
        }
        return false;
    }
}
