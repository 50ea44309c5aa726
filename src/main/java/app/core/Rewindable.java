package app.core;

import java.io.IOException;

/**
 * Data that a decoder may read more than once: rewind puts it back at its start and returns it;
 * cleanup lets go of it.
 */
public interface Rewindable {
    Object rewind() throws IOException;

    void cleanup();
}
