/*
 * Immutable pair of a host and a fullOverride flag. equals compares both fields, hashCode mixes in
 * 1231 or 1237 as Boolean.hashCode does, and toString labels the pair Applied.
 */
package app.core;

public final class HostOverride {
    public final boolean fullOverride;
    public final String host;

    public HostOverride(String host, boolean fullOverride) {
        this.host = host;
        this.fullOverride = fullOverride;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HostOverride)) {
            return false;
        }
        HostOverride hostOverride = (HostOverride) other;
        return UtilsKt.areEqual(this.host, hostOverride.host) && this.fullOverride == hostOverride.fullOverride;
    }

    @Override
    public final int hashCode() {
        // host must be non-null here, since its hashCode() is called directly.
        return (this.host.hashCode() * 31) + (this.fullOverride ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "Applied(host=" + this.host + ", fullOverride=" + this.fullOverride + ")";
    }
}
