package app.core;

/**
 * A no-argument function picked by kind. Kind 16 is the clock of RateTracker: the monotonic time
 * in milliseconds, on the same scale as System.nanoTime() / 1000000 that
 * MultiConnectionDataSource logs against.
 */
public final class IndexedSource implements ItemSource {
    public final int kind;

    public IndexedSource(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        return Long.valueOf(System.nanoTime() / 1000000L);
    }
}
