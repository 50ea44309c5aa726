package app.core;

import android.view.View;

import com.elvetix.bt.NativePlayerActivity;

/**
 * A click on one of the player's overlay buttons; kind picks which. Kind 1: the segment skip
 * button - playback jumps past the sponsor segment it shows.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final NativePlayerActivity activity;
    public final int kind;

    public PlayerClickListener(NativePlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 1:
                activity.skipCurrentSegment();
                return;
            default:
                throw new IllegalStateException("PlayerClickListener: unknown kind " + kind);
        }
    }
}
