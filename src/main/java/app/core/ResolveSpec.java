package app.core;

import com.elvetix.bt.NativePlayerActivity;

/**
 * What a ResolvingDataSource asks before it opens a request: the player whose tables it reads, and
 * the mode (0: the base host the line fallback chose, other: the play-url refresh table).
 */
public final class ResolveSpec {
    public final NativePlayerActivity player;
    public final int mode;

    public ResolveSpec(NativePlayerActivity player, int mode) {
        this.player = player;
        this.mode = mode;
    }
}
