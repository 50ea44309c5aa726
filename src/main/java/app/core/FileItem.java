package app.core;

import java.io.File;

/** A file row of the file picker; picking it hands the file to the picker's callback. */
public final class FileItem extends PathItem {
    public final File file;

    public FileItem(File file) {
        this.file = file;
    }

    /** Equality and hash follow the file only. */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return obj instanceof FileItem && UtilsKt.areEqual(this.file, ((FileItem) obj).file);
    }

    @Override
    public final int hashCode() {
        return this.file.hashCode();
    }

    @Override
    public final String toString() {
        return "FileItem(file=" + this.file + ')';
    }
}
