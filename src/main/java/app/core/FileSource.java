package app.core;

import java.io.File;

/**
 * A screenshot found as a plain file (below API 29, Pictures/BT); the gallery loads it from the
 * file. Equality and hash depend on the file alone (UriItem is the MediaStore form).
 */
public final class FileSource {
    public final File file;

    public FileSource(File file) {
        this.file = file;
    }

    @Override
    public final boolean equals(Object other) {
        return this == other || other instanceof FileSource && UtilsKt.areEqual(file, ((FileSource) other).file);
    }

    @Override
    public final int hashCode() {
        return file.hashCode();
    }

    @Override
    public final String toString() {
        return "File(file=" + file + ")";
    }
}
