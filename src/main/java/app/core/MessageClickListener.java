package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvetix.bt.R;

/**
 * Click on a message of the message center (a reply, a mention, a like). Kind 0: the message has
 * a target (its business id); kind 1: only a link. Both open the message's link (its uri: the
 * video, post or comment it is about) the way links in the app are opened; a link the app can't
 * open shows a short failure note.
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
        Context context = v.getContext();
        String uri = this.item.uri;
        if (uri.length() == 0 || !LinkParser.openLink(context, uri)) {
            Toast.makeText(context, R.string.common_action_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
