/*
 * Runnable that ends a pending action on a native player activity by clearing actionPending and
 * then calling the optional callback. Both kinds run the same steps, so kind does not change
 * behaviour.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

public final class FlagResetTask implements Runnable {
    public final int kind;
    public final NativePlayerActivity activity;
    public final ItemSource callback;

    public FlagResetTask(int i, ItemSource itemSource, NativePlayerActivity nativePlayerActivity) {
        this.kind = i;
        this.activity = nativePlayerActivity;
        this.callback = itemSource;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                NativePlayerActivity activity = this.activity;
                ItemSource callback = this.callback;
                // The flag is cleared before the callback runs, so anything the callback starts
                // already sees no pending action.
                activity.actionPending = false;
                if (callback != null) {
                    callback.invoke();
                    return;
                }
                return;
            default:
                NativePlayerActivity activity2 = this.activity;
                ItemSource callback2 = this.callback;
                activity2.actionPending = false;
                if (callback2 != null) {
                    callback2.invoke();
                    return;
                }
                return;
        }
    }
}
