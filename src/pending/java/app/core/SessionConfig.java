/*
 * Immutable bundle of a demuxer, a media3 Format, a session store, a subtitle codec factory and an
 * enabled flag. They are stored as source, loader, store, reporter and enabled. DEFAULT is a Stamp
 * built with false.
 */
package app.core;

import androidx.media3.common.Format;

public final class SessionConfig {
    public static final Stamp DEFAULT = new Stamp(false);
    public final Demuxer source;
    public final Format loader;
    public final SessionStore store;
    public final SubtitleCodecFactory reporter;
    public final boolean enabled;

    public SessionConfig(Demuxer demuxer, Format format, SessionStore store, SubtitleCodecFactory subtitleCodecFactory, boolean enabled) {
        this.source = demuxer;
        this.loader = format;
        this.store = store;
        this.reporter = subtitleCodecFactory;
        this.enabled = enabled;
    }
}
