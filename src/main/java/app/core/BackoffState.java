/*
 * Holds a failure count and the time in milliseconds until which work is blocked, with value
 * equality over both fields.
 */
package app.core;

public final class BackoffState {

    public long blockedUntilMs;

    public BackoffState(int defaultsMask, long blockedUntil) {
        // When bit value 2 is set in defaultsMask the given time is ignored and the block time
        // starts at 0.
        long resolved = (defaultsMask & 2) != 0 ? 0L : blockedUntil;
        this.failures = 0;
        this.blockedUntilMs = resolved;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof BackoffState)) {
            return false;
        }

        BackoffState other = (BackoffState) obj;

        if (this.failures != other.failures) {
            return false;
        }

        if (this.blockedUntilMs != other.blockedUntilMs) {
            return false;
        }

        return true;
    }

    public final int hashCode() {

        int count = failures;
        int i = count * 31;
        long b = this.blockedUntilMs;

        // Equals 31 * failures plus Long.hashCode of blockedUntilMs, so equal states hash equally.
        return (int) (b ^ (b >>> 32)) + i;
    }

    public final String toString() {
        return "State(failures=" + failures + ", blockedUntilMs=" + blockedUntilMs + ")";
    }

    public int failures;
}
