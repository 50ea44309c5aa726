/*
 * Callback that turns a URI and its opened stream into a loaded object.
 */
package app.core;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface UriLoader {
    Object load(Uri uri, InputStream inputStream) throws IOException;
}
