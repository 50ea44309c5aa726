package app.core;

import com.elvetix.bt.NativePlayerActivity;

import java.util.List;

/**
 * UI-thread step that starts a progressive (single-url) stream resolved for requestId, with its
 * backup urls. Kind 0 is the only kind. A request superseded in the meantime only clears the
 * loading flag.
 */
public final class VfBuilder implements Runnable {
    public final long requestId;
    public final NativePlayerActivity activity;
    public final StreamInfo stream;
    public final long positionMs;
    public final List backupUrls;
    public final int kind;

    public VfBuilder(long requestId, NativePlayerActivity activity, StreamInfo stream, long positionMs, List backupUrls, int kind) {
        this.requestId = requestId;
        this.activity = activity;
        this.stream = stream;
        this.positionMs = positionMs;
        this.backupUrls = backupUrls;
        this.kind = kind;
    }

    @Override
    public final void run() {
        NativePlayerActivity activity = this.activity;
        if (this.requestId != activity.playRequestId) {
            activity.streamLoading = false;
            return;
        }
        NativePlayerActivity.loadStream(activity, this.stream.url, false, null, this.positionMs, this.backupUrls, false, 0L, 96);
    }
}
