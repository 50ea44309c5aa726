package app.core;

/**
 * A count without a lock whose listener is told when it reaches zero (UiTask3 kind 3 takes one
 * off; below zero is an error).
 */
public final class CounterHolder {
    public int count;
    public final Listener listener;

    public CounterHolder(int count, Listener listener) {
        this.count = count;
        this.listener = listener;
    }

    /** Told once the count reaches zero. */
    public interface Listener {
        void onZero();
    }
}
