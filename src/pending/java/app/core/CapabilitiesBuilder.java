/*
 * Collects offload capability flags and builds an OffloadSupport from them. Format support is the
 * primary flag, and gapless or speed-change support may be set only alongside it.
 */
package app.core;

public final class CapabilitiesBuilder {
    public boolean formatSupported;
    public boolean gaplessSupported;
    public boolean speedChangeSupported;

    public OffloadSupport build() {
        // For example, formatSupported false with gaplessSupported true throws, while all three
        // false builds normally.
        if (!this.formatSupported && (this.gaplessSupported || this.speedChangeSupported)) {
            throw new IllegalStateException("Secondary offload attribute fields are true but primary isFormatSupported is false");
        }
        return new OffloadSupport(this);
    }

    public boolean isOffloadSupported() {
        // True only when format support holds and at least one secondary flag is set.
        return (this.speedChangeSupported || this.gaplessSupported) && this.formatSupported;
    }
}
