/*
 * A repeating task that marks a comment panel position as selected and passes the index to the
 * item's action. It then reposts itself on the view 90 ms later, so it keeps firing until it is
 * removed from the view's queue.
 */
package app.core;

import android.widget.TextView;

public final class ProgressTicker implements Runnable {
    public final CommentPanel owner;
    public final int position;
    public final CommentItem controller;
    public final int index;
    public final TextView view;

    public ProgressTicker(CommentPanel owner, int position, CommentItem controller, int index, TextView view) {
        this.owner = owner;
        this.position = position;
        this.controller = controller;
        this.index = index;
        this.view = view;
    }

    @Override
    public void run() {
        owner.selectedIndex = position;
        ValueTransform action = controller.action;
        // A null action skips only the call; the task still reschedules itself.
        if (action != null) action.invoke(index);
        view.postDelayed(this, 90L);
    }
}
