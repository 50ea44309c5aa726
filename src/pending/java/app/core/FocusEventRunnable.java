package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A focus move posted until a list row is laid out, picked by kind. Kind 7 is the message center
 * returning from a conversation: the conversation's row takes focus and the container, focusable
 * only to bridge the list swap, gives focus up; without that row the first tab takes it.
 */
public final class FocusEventRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final Object owner;

    public FocusEventRunnable(int position, int kind, Object owner) {
        this.position = position;
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (kind != 7) {
            throw new IllegalArgumentException("FocusEventRunnable kind " + kind);
        }
        MessageCenterView view = (MessageCenterView) owner;
        RecyclerView list = view.getRecyclerView();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        View target = holder != null ? holder.itemView : view.getTabViews().get(0);
        if (target.requestFocus()) {
            view.setFocusable(false);
            view.setFocusableInTouchMode(false);
        }
    }
}
