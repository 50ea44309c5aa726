/*
 * Runnable that does one of two things for a MessageCenterView, chosen by kind when it is built.
 */
package app.core;

import android.widget.TextView;

import org.json.JSONObject;

public final class DeferredAction2 implements Runnable {
    public final MessageCenterView owner;
    public final int kind;

    public DeferredAction2(MessageCenterView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = kind;
        MessageCenterView messageCenterView = owner;
        switch (i) {
            case 0:
                messageCenterView.tabViews.get(messageCenterView.currentTab).requestFocus();
                return;
            default:
                // Kind 0 only moves focus to the current tab's view. Any other kind fetches
                // unread-message data and, when it is non-null, posts a WorkerTask holding it to
                // the view's main handler. When the data is null, nothing happens.
                JSONObject data = BilibiliApi.INSTANCE.getMsgUnread();
                if (data != null) {
                    messageCenterView.mainHandler.post(new WorkerTask(messageCenterView, data, 11));
                    return;
                }
        }
    }
}
