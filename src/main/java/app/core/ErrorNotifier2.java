/*
 * Reports a playback error on a NativePlayerActivity. The exception's message is formatted into
 * the player_error_switch string; action 0 then shows it as a toast and any other action as a
 * dialog.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;
import com.elvetix.bt.R;

import java.lang.ref.WeakReference;

public final class ErrorNotifier2 implements Runnable {
    public final int action;
    public final NativePlayerActivity activity;
    public final Exception error;
    public ErrorNotifier2(NativePlayerActivity nativePlayerActivity, Exception exc, int i) {
        this.action = i;
        this.activity = nativePlayerActivity;
        this.error = exc;
    }

    @Override
    public void run() {
        int i = this.action;
        Exception exc = this.error;
        NativePlayerActivity nativePlayerActivity = this.activity;
        switch (i) {
            case 0:
                WeakReference weakReference = NativePlayerActivity.instanceRef;
                // A null message becomes an empty string, so the format argument is never null.
                String message = exc.getMessage();
                String string =
                        nativePlayerActivity.getString(
                                R.string.player_error_switch,
                                message != null ? message : ""
                        );
                UtilsKt.checkNotNullParam("getString(...)", string);
                nativePlayerActivity.showPlayerErrorToast(string);
                return;
            // Builds the same text as case 0; only the presentation differs, through
            // showPlayerErrorDialog.
            default:
                WeakReference weakReference2 = NativePlayerActivity.instanceRef;
                String message2 = exc.getMessage();
                String string2 =
                        nativePlayerActivity.getString(
                                R.string.player_error_switch,
                                message2 != null ? message2 : ""
                        );
                UtilsKt.checkNotNullParam("getString(...)", string2);
                nativePlayerActivity.showPlayerErrorDialog(string2);
                return;
        }
    }
}
