package app.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * The D-pad on a followed user's row (kind 0). Left goes to the sidebar (the adapter's key
 * action), up from the first user to the header (its focus action). Holding OK past the
 * long-press timeout runs the long-click action instead of opening the user; a short press is
 * left to the row's click.
 */
public final class UserKeyListener implements View.OnKeyListener {
    public final int index;
    public final int kind;
    public final ItemHolder3 holder;
    public final UserListAdapter adapter;
    public final FollowingUser user;

    public UserKeyListener(int index, int kind, ItemHolder3 holder, UserListAdapter adapter, FollowingUser user) {
        this.index = index;
        this.kind = kind;
        this.holder = holder;
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean center = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
        LongPressDetector detector = holder.helper;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    adapter.keyListener.invoke();
                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (index == 0) {
                        adapter.focusListener.invoke();
                        return true;
                    }
                    return false;
                default:
                    if (center) {
                        if (event.getRepeatCount() == 0) {
                            detector.schedule(new LongPressAction(this));
                        }
                        return true;
                    }
                    return false;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_UP && center) {
            detector.cancelPending();
            boolean longPress = detector.triggered;
            detector.triggered = false;
            if (!longPress) {
                view.performClick();
            }
            return true;
        }
        return false;
    }

    /** The long press fired: the user's long-click action. */
    static final class LongPressAction implements ItemSource {
        final UserKeyListener listener;

        LongPressAction(UserKeyListener listener) {
            this.listener = listener;
        }

        @Override
        public Object invoke() {
            listener.adapter.longClickListener.invoke(listener.user);
            return MediaHelper.UNIT;
        }
    }
}
