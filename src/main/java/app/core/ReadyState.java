/*
 * Holds the next VideoItem for a ready state; equals and hashCode depend on that item alone.
 */
package app.core;

public final class ReadyState extends BaseEntry {

    public final VideoItem next;

    public ReadyState(VideoItem next) {
        this.next = next;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReadyState)) return false;
        ReadyState that = (ReadyState) other;
        return UtilsKt.areEqual(next, that.next);
    }

    @Override
    public final int hashCode() {
        return next.hashCode();
    }

    @Override
    public final String toString() {
        return "Ready(next=" + next + ")";
    }
}
