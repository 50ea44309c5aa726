package app.core;

import java.io.File;

/**
 * Writes a decoded or raw resource to a cache file (the image loader's encoder). False when the
 * write failed.
 */
public interface ProbeBase {
    boolean encodeToFile(Object data, File file, Options options);
}
