/*
 * Applies a comment-panel result on the UI side, choosing the action by the kind code given at
 * construction. Kinds 0 and 3 show a comment response only while the panel still shows the
 * comments tab, and kind 3 clears the old list first. Kind 2 shows uploader info only on the UP
 * tab. Kind 1 reports a posted comment with a toast and, on success, inserts a new row into the
 * panel's item list, raises the count and moves focus to the new row. Any other kind either just
 * clears the loading flag or, with the comments tab open and nothing pending, rebuilds the list
 * from the response.
 */
package app.core;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public final class CommentPostRunnable implements Runnable {
    /**
     * Selects the branch in run: 0 and 3 show comments, 1 handles a posted comment, 2 shows
     * uploader info, and any other value takes the fallback branch.
     */
    public final int kind;
    public final CommentPanel presenter;
    /**
     * May be null; for kind 1 a null response means the post failed.
     */
    public final JSONObject response;

    public CommentPostRunnable(CommentPanel commentPanel, JSONObject response, int kind) {
        this.kind = kind;
        this.presenter = commentPanel;
        this.response = response;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        PageTab comments = PageTab.COMMENTS;
        JSONObject response = this.response;
        CommentPanel presenter = this.presenter;
        switch (kind) {
            case 0:
                // The tab may have changed since the request was made, so a comment response is
                // dropped unless the comments tab is still shown.
                if (presenter.mode == comments) {
                    presenter.showComments(response, false, true);
                }
                return;
            case 1: {
                Context context = presenter.context;
                // The toast appears for both outcomes; only a non-null response counts as success.
                Toast.makeText(context, response != null ? R.string.comment_compose_success : R.string.common_action_failed, Toast.LENGTH_SHORT).show();
                if (response != null) {
                    presenter.closeComposer();
                    // Linear search for the row keyed "compose". composeIndex ends at its
                    // position, or at -1 when no row matches. Example: keys [header, compose, c1]
                    // give 1, so the new comment is inserted at 2.
                    Iterator iterator = presenter.items.iterator();
                    int composeIndex = 0;
                    while (true) {
                        if (!iterator.hasNext()) {
                            composeIndex = -1;
                            break;
                        }
                        if (UtilsKt.areEqual(((CommentItem) iterator.next()).key, "compose")) {
                            break;
                        }
                        composeIndex++;
                    }
                    // The new comment goes right below the compose entry, or on top without one
                    int insertIndex;
                    if (composeIndex >= 0) {
                        insertIndex = composeIndex + 1;
                    } else {
                        insertIndex = 0;
                    }
                    // Builds the id from the response's rpid, which is 0 when missing, with a
                    // fixed prefix.
                    String id = StringUtils.withPrefix(response.optLong("rpid"), "comment_new_");
                    JSONObject member = response.optJSONObject("member");
                    // Falls back to an empty name when the member object or its uname is missing.
                    String userName = "";
                    if (member != null) {
                        String name = member.optString("uname", "");
                        if (name != null) {
                            userName = name;
                        }
                    }
                    CommentItem item = new CommentItem(id, userName, null, 0, false, response, null, 0, 0, null, null, 8124);
                    ArrayList list = CollectionUtils.toMutableList(presenter.items);
                    // The placeholder rows ("no comments", loading, error) go once a comment exists.
                    list.removeIf(row -> {
                        String rowId = ((CommentItem) row).id;
                        return "empty".equals(rowId) || "loading".equals(rowId) || "error".equals(rowId);
                    });
                    list.add(insertIndex, item);
                    presenter.items = list;
                    // The counter is incremented in place, and the new value is used for the title
                    // text.
                    int count = ++presenter.commentCount;
                    TextView titleView = presenter.titleView;
                    if (titleView != null) {
                        titleView.setText(context.getString(R.string.common_comments_with_count, Integer.valueOf(count)));
                    }
                    // Points focus at the new row; it is set before submitItems and restoreFocus
                    // run.
                    presenter.focusPosition = insertIndex;
                    presenter.submitItems(presenter.items);
                    presenter.restoreFocus();
                    return;
                }
                return;
            }
            case 2:
                if (presenter.mode == PageTab.UP) {
                    presenter.showUpInfo(response);
                }
                return;
            case 3:
                if (presenter.mode == comments) {
                    // Clears the existing comments before showing the response, unlike kind 0,
                    // which shows it without a reset.
                    presenter.resetComments();
                    presenter.showComments(response, true, true);
                }
                return;
            default:
                // Off the comments tab, or with pending rows queued, only the loading flag is
                // cleared; otherwise the list is reset and rebuilt from the response with the last
                // flag false.
                if (presenter.mode != comments) {
                    presenter.loading = false;
                } else if (!presenter.pendingItems.isEmpty()) {
                    presenter.loading = false;
                } else {
                    presenter.resetComments();
                    presenter.showComments(response, true, false);
                }
                return;
        }
    }
}
