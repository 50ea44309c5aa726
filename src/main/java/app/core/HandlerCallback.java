package app.core;

import android.os.Handler;
import android.os.Message;

/**
 * A main-thread Handler.Callback, by kind. Kind 1 is the image loader's resource recycler
 * (KeySetBuilder mode 2): message 1 recycles the Resource it carries; other messages are left
 * to the handler.
 */
public final class HandlerCallback implements Handler.Callback {
    public final int kind;

    public HandlerCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean handleMessage(Message message) {
        if (message.what != 1) {
            return false;
        }
        ((Resource) message.obj).recycle();
        return true;
    }
}
