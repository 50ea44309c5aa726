/*
 * Decoder contract: handles() checks a source and decode() builds a sized Resource.
 */
package app.core;

import java.io.IOException;

public interface SourceDecoder {
    Resource decode(Object source, int width, int height, Options options) throws IOException;

    boolean handles(Object source, Options options) throws IOException;
}
