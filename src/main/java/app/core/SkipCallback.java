package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * Reads a done flag of the opening/ending skip of the player, picked by kind: 10 the opening's
 * (opSkipDone), any other kind the ending's (edSkipDone). PlayerCallback2 kinds 7 and 8 set them.
 */
public final class SkipCallback implements ItemSource {
    public final NativePlayerActivity activity;
    public final int kind;

    public SkipCallback(NativePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Boolean.valueOf(kind == 10 ? activity.opSkipDone : activity.edSkipDone);
    }
}
