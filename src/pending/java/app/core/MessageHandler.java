/*
 * Handles Handler messages for one of two targets, chosen by kind. Kind 0 treats message 1 as a
 * signal to clear a MediaSourceOutput's pending flag and deliver its next chunk, if there is one.
 * Any other kind flushes a ListenerRegistry. Each unreleased, loading token has its queued keys
 * built into a KeySet, gets a fresh queue and has loading cleared, and then the sink receives its
 * key and that set. Every message is reported as handled.
 */
package app.core;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArraySet;

public final class MessageHandler implements Handler.Callback {
    public final int kind;
    public final Object target;

    public MessageHandler(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (this.kind) {
            case 0: {
                MediaSourceOutput mediaSourceOutput = (MediaSourceOutput) this.target;
                // getClass() throws NullPointerException when target is null, before the message
                // is examined.
                mediaSourceOutput.getClass();
                if (message.what == 1) {
                    mediaSourceOutput.pending = false;
                    MediaChunk nextChunk = mediaSourceOutput.nextChunk();
                    if (nextChunk != null) {
                        mediaSourceOutput.deliver(nextChunk);
                    }
                }
                return true;
            }
            default: {
                ListenerRegistry registry = (ListenerRegistry) this.target;
                // The copy-on-write set lets tokens be added or removed during the loop without
                // disturbing it.
                for (Token token : (CopyOnWriteArraySet<Token>) registry.listeners) {
                    EventSink eventSink = registry.eventListener;
                    if (!token.isReleased && token.isLoading) {
                        KeySet flags = token.loadQueue.build();
                        // The queue is replaced and loading cleared before the sink runs, so keys
                        // queued during the callback start a new batch.
                        token.loadQueue = new KeySetBuilder(1);
                        token.isLoading = false;
                        eventSink.invoke(token.key, flags);
                    }
                    // Stops once another message 1 is queued; the remaining tokens are flushed
                    // when that message runs.
                    if (registry.handlerWrapper.handler.hasMessages(1)) {
                        break;
                    }
                }
                return true;
            }
        }
    }
}
