/*
 * Creates UriLoader sources, either empty or from a MediaItemSet and a MediaPlaylist.
 */
package app.core;

public interface SourceFactory {
    UriLoader createEmptySource();

    UriLoader createSource(MediaItemSet set, MediaPlaylist request);
}
