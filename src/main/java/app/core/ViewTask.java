/*
 * Runnable whose kind picks one of three actions: loading relation tags and posting them to the
 * following view's main handler, focusing a stored dialog button, or focusing the third header
 * view.
 */
package app.core;

import android.view.View;

import java.util.List;

public final class ViewTask implements Runnable {
    public final int kind;
    public final FollowingView owner;
    /** Kinds 3 and 8 (the local-favorites and cache dialogs): the dialog button to focus. */
    public final View target;

    /**
     * Use this for kind 0 and for the default branch, which both need owner; target stays null.
     */
    public ViewTask(FollowingView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.target = null;
    }

    public ViewTask(int kind, View target) {
        this.kind = kind;
        this.owner = null;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                List result = BilibiliApi.INSTANCE.getRelationTags(true);
                this.owner.mainHandler.post(new TaskRunner(result, this.owner, 27));
                return;
            }
            case 3:
            case 8:
                this.target.requestFocus();
                return;
            default: {
                // getOrNull keeps this from failing when there are fewer than three header views.
                View headerView = (View) CollectionsKt.getOrNull(2, this.owner.headerViews);
                if (headerView != null) {
                    headerView.requestFocus();
                    return;
                }
                return;
            }
        }
    }
}
