package app.core;

import com.elvetix.bt.NativePlayerActivity;

public final class CidMatcher implements ItemSource {

    public final int mode;
    public final long cid;
    public final NativePlayerActivity activity;

    public CidMatcher(long cid, NativePlayerActivity activity, int mode) {
        this.mode = mode;
        this.cid = cid;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Returns a boxed Boolean. Mode 0 tests equality with the current cid, mode 1 with the
        // seek-preview request (a sprite tile load goes on while its data is current); any other
        // mode tests inequality with the tracked cid.
        switch (this.mode) {
            case 0:
                return cid == this.activity.currentCid;
            case 1:
                return cid == this.activity.thumbRequestId;
            default:
                return cid != this.activity.currentCid;
        }
    }
}
