/*
 * Click listener for a comment panel, with the action chosen by kind. Kind 0 passes the panel's
 * owner id to its comment controller, and does nothing when no controller is set. Every other kind
 * queues a task on the panel's executor that flips the follow state.
 */
package app.core;

import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int kind;
    public final CommentPanel panel;

    public ActionClickListener3(int i, CommentPanel commentPanel) {
        this.kind = i;
        this.panel = commentPanel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ValueTransform valueTransform = this.panel.commentController;
                if (valueTransform != null) {
                    valueTransform.invoke(this.panel.ownerMid);
                }
                return;
            }
            default: {
                CommentPanel commentPanel = this.panel;
                // The target state is the inverse of the flag as it reads at click time.
                boolean follow = !commentPanel.following;
                commentPanel.executor.execute(new BooleanArgTask(commentPanel, follow, 3));
                return;
            }
        }
    }
}
