/*
 * An IOException carrying a fixed message about a file ending too soon.
 */
package app.core;

import java.io.IOException;

public final class EndOfFileException extends IOException {
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
