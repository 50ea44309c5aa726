/*
 * Runnable that forwards one player callback to onPlayerCall on the stored NativePlayerActivity
 * with the stored code, value and extra. Both variant branches make the same call.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerCallRunnable implements Runnable {

    public final int variant;
    public final NativePlayerActivity activity;
    public final long value;
    public final int code;
    public final long extra;

    public PlayerCallRunnable(NativePlayerActivity nativePlayerActivity, long value, int code, long extra, int variant) {
        this.variant = variant;
        this.activity = nativePlayerActivity;
        this.value = value;
        this.code = code;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // Arguments are passed as code, value, extra, unlike the constructor's value,
                // code, extra order.
                this.activity.onPlayerCall(this.code, this.value, this.extra);
                break;
            default:
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                this.activity.onPlayerCall(this.code, this.value, this.extra);
                break;
        }
    }
}
