/*
 * Base type holding a fixed File; each subclass decides what resolve() returns.
 */
package app.core;

import java.io.File;

public abstract class FileHolder {
    public final File file;

    public FileHolder(final File file) {
        super();
        this.file = file;
    }

    public abstract File resolve();
}
