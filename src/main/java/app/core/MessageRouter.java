/*
 * Handler callback that forwards messages to a GifFrameLoader. Code 1 hands the message's target
 * to onFrameReady, and code 2 clears that target through the loader's requestManager.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

public final class MessageRouter implements Handler.Callback {
    public final GifFrameLoader target;

    public MessageRouter(GifFrameLoader gifFrameLoader) {
        this.target = gifFrameLoader;
    }

    @Override // android.os.Handler.Callback
    public final boolean handleMessage(Message message) {
        GifFrameLoader gifFrameLoader = this.target;
        int i = message.what;
        if (i == 1) {
            gifFrameLoader.onFrameReady((BitmapHandlerTarget) message.obj);
            return true;
        }
        if (i != 2) {
            // Other codes are left for the Handler itself.
            return false;
        }
        gifFrameLoader.requestManager.clear((BitmapHandlerTarget) message.obj);
        // Returns false even after clearing, so the Handler's own handleMessage still runs for
        // code 2.
        return false;
    }
}
