package app.core;

import android.net.Uri;

import java.io.IOException;

/**
 * Turns the stream for uri into a loaded object; read failures surface as IOException.
 */
public interface UriLoader {
    Object load(Uri uri, SourceStream inputStream) throws IOException;
}
