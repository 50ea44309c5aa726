/*
 * Maps a URI and a map argument to an array of demuxers.
 */
package app.core;

import android.net.Uri;

import java.util.Map;

public interface UriResolver {
    Demuxer[] resolve(Uri uri, Map map);
}
