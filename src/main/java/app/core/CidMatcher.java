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
        // Returns a boxed Boolean. Modes 0 and 1 test equality with the current or loading cid;
        // any other mode tests inequality with the tracked cid.
        switch (this.mode) {
            case 0:
                return cid == this.activity.currentCid;
            case 1:
                return cid == this.activity.currentCid;
            default:
                return cid != this.activity.currentCid;
        }
    }
}
