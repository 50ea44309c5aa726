package app.core;

import android.view.View;

import java.util.List;

/**
 * Kind 0 fetches relation tags and posts the list back through the owner's main handler. Any other
 * kind moves focus to a header view.
 */
public final class ViewTask implements Runnable {
    public final int kind;
    public final FollowingView owner;

    public ViewTask(FollowingView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                List result = BilibiliApi.INSTANCE.getRelationTags(true);
                this.owner.mainHandler.post(new TaskRunner(result, this.owner, 27));
                return;
            }
            default: {
                // Index 2 is the third header view. With fewer than three header views, nothing
                // happens.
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
