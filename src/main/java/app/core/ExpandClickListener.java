/*
 * Handles a click on a comment item along one of three paths chosen by the reply flag and
 * clickCount. A non-reply with a positive clickCount selects that position in the CommentPanel and
 * refreshes its tabs. A non-reply with clickCount zero toggles the selection at that position;
 * when the item is not expandable, it does so only if the text is cut off. A reply opens the
 * comment described by extras unless the item's type is "reply_parent". All inputs are fixed at
 * construction, so one listener serves one bound item.
 */
package app.core;

import android.text.Layout;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public final class ExpandClickListener implements View.OnClickListener {
    public final int clickCount;
    public final CommentPanel controller;
    public final JSONObject extras;
    public final boolean reply;
    public final CommentItem trackInfo;
    public final boolean expandable;
    public final TextView textView;
    public final long delayMs;
    public final int position;

    public ExpandClickListener(boolean reply, int clickCount, CommentPanel controller, int position, boolean expandable, TextView textView, long delayMs, CommentItem trackInfo, JSONObject extras) {
        this.reply = reply;
        this.clickCount = clickCount;
        this.controller = controller;
        this.position = position;
        this.expandable = expandable;
        this.textView = textView;
        this.delayMs = delayMs;
        this.trackInfo = trackInfo;
        this.extras = extras;
    }

    @Override
    public final void onClick(View view) {
        boolean reply = this.reply;
        int clickCount = this.clickCount;
        CommentPanel commentPanel = this.controller;
        int position = this.position;
        if (reply || clickCount <= 0) {
            if (!reply && clickCount == 0) {
                if (this.expandable) {
                    commentPanel.toggleSelection(position, this.delayMs);
                } else {
                    TextView textView = this.textView;
                    Layout layout = textView.getLayout();
                    if (layout == null) {
                        return;
                    }
                    int lineCount = layout.getLineCount();
                    // Before the view is laid out, getLayout returns null and the click does
                    // nothing. An ellipsis count above zero on the last line means the text is
                    // truncated, so only then is there something to toggle.
                    if (lineCount <= 0 || layout.getEllipsisCount(lineCount - 1) <= 0) {
                        return;
                    }
                    commentPanel.toggleSelection(position, this.delayMs);
                }
            }
        } else {
            commentPanel.selectedIndex = position;
            commentPanel.refreshTabs(position);
        }
        if (!reply || UtilsKt.areEqual(this.trackInfo.type, "reply_parent")) {
            return;
        }
        commentPanel.showComment(this.extras, true, false);
    }
}
