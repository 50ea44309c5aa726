/*
 * Immutable pair of a NativePlayerActivity and an int index, fixed at construction; it keeps a
 * strong reference to the activity for as long as the holder is reachable.
 */
package app.core;

import com.elvetix.bt.NativePlayerActivity;

public final class PlayerActivityHolder {
    public final int index;
    public final NativePlayerActivity activity;

    public PlayerActivityHolder(NativePlayerActivity nativePlayerActivity, int index) {
        this.index = index;
        this.activity = nativePlayerActivity;
    }
}
