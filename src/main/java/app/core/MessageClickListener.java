package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Click on a message of the message center. Kind 0: a private session (its talker): the
 * conversation opens in place (pendingJump, its messages fetched by WorkerTask kind 12; BACK
 * closes it). Kind 1: a reply, mention or like with a link: it opens the message's link (its uri:
 * the video, post or comment it is about) the way links in the app are opened; a link the app
 * can't open shows a short failure note.
 */
public final class MessageClickListener implements View.OnClickListener {
    public final MessageCenterView view;
    public final MessageItem item;
    public final int kind;

    public MessageClickListener(MessageCenterView view, MessageItem item, int kind) {
        this.view = view;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 0) {
            PrivateConversation conversation = new PrivateConversation(item.talkerId, item.sessionType, item.title, item.avatarUrl);
            // As handleBack: the container holds the focus while the list is swapped.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.pendingJump = conversation;
            view.titleView.setText(item.title);
            view.titleView.setVisibility(View.VISIBLE);
            view.tabBar.setVisibility(View.GONE);
            view.adapter.submitList(java.util.Collections.emptyList());
            view.emptyView.setVisibility(View.GONE);
            view.loadingIndicator.setVisibility(View.VISIBLE);
            new Thread(new WorkerTask(conversation, view, 12)).start();
            return;
        }
        Context context = v.getContext();
        String uri = this.item.uri;
        if (uri.length() == 0 || !LinkParser.openLink(context, uri)) {
            Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
