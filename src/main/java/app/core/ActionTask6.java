package app.core;

import android.app.Activity;
import android.widget.Toast;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.PgcDetailActivity;
import com.elvetix.bt.R;

/**
 * Applies a request result on the target. Action 0 handles a like on a NativePlayerActivity,
 * action 1 a follow on a PgcDetailActivity, and any other value a follow on a CommentPanel. For
 * actions 0 and 1, success is the request's result and liked the requested new state; the
 * CommentPanel caller (TaskRunner4 kind 3) passes them the other way round.
 */
public final class ActionTask6 implements Runnable {
    public final Object target;
    public final boolean success;
    public final boolean liked;
    public final int action;

    public ActionTask6(Object target, boolean success, boolean liked, int action) {
        this.action = action;
        this.target = target;
        this.success = success;
        this.liked = liked;
    }

    @Override
    public void run() {
        int i = this.action;
        boolean liked = this.liked;
        boolean success = this.success;
        Object target = this.target;
        switch (i) {
            case 0:
                NativePlayerActivity nativePlayerActivity = (NativePlayerActivity) target;
                // The pending flag is cleared first, so another request can start even after a
                // failure.
                nativePlayerActivity.likeRequestPending = false;
                if (success) {
                    nativePlayerActivity.liked = liked;
                    Toast
                            .makeText(
                                    nativePlayerActivity,
                                    liked
                                            ? nativePlayerActivity.getString(R.string.video_detail_liked)
                                            : nativePlayerActivity.getString(
                                                    R.string.video_detail_like_removed),
                                    0
                            )
                            .show();
                    // The badge and the interaction are recorded only when the new state is liked,
                    // never on removal.
                    if (nativePlayerActivity.liked) {
                        nativePlayerActivity.showLikeBadge(0);
                    }
                    if (nativePlayerActivity.liked) {
                        nativePlayerActivity.recordInteraction(InteractionType.LIKE);
                    }
                } else {
                    UiHelper.showActivityToast(
                            nativePlayerActivity,
                            R.string.common_action_failed,
                            nativePlayerActivity,
                            0
                    );
                }
                // This runs after both success and failure, so the displayed state matches the
                // liked field.
                nativePlayerActivity.refreshActionButtons();
                return;
            case 1:
                PgcDetailActivity pgcDetailActivity = (PgcDetailActivity) target;
                int defaultZero = PgcDetailActivity.defaultZero;
                // A finishing activity or a failed request leaves followed unchanged.
                if (!pgcDetailActivity.isFinishing() && success) {
                    pgcDetailActivity.followed = liked;
                    pgcDetailActivity.updateFollowButton();
                    return;
                }
                return;
            default:
                CommentPanel commentPanel = (CommentPanel) target;
                // Here success holds the requested follow state and liked the request's result.
                // The requested state is shown even when the request failed. The header is always
                // refreshed.
                commentPanel.following = success;
                commentPanel.updateHeader();
                // The group picker opens only after a successful follow, not after an unfollow.
                if (liked && success) {
                    Activity activity = commentPanel.activity;
                    new GroupPickerPanel(activity, commentPanel.ownerMid, "", new LabelFormatter(16))
                            .loadGroups();
                    return;
                }
                return;
        }
    }
}
