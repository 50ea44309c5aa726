package app.core;

import android.view.View;

/**
 * A long press on a followed user's row (kind 0): the adapter's long-click action for that user
 * (FollowingView: the follow-group picker).
 */
public final class UserLongClickHandler implements View.OnLongClickListener {
    public final ItemHolder3 holder;
    public final UserListAdapter adapter;
    public final FollowingUser user;
    public final int kind;

    public UserLongClickHandler(ItemHolder3 holder, UserListAdapter adapter, FollowingUser user, int kind) {
        this.holder = holder;
        this.adapter = adapter;
        this.user = user;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        adapter.longClickListener.invoke(user);
        return true;
    }
}
