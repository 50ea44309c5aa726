/*
 * Wraps a File as a PathItem whose equality and hash follow that File, so two entries built from
 * equal files compare equal and can share a hash-set slot.
 */
package app.core;

import java.io.File;

public final class DirEntry extends PathItem {
    public final File dir;

    public DirEntry(File file) {
        this.dir = file;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DirEntry)) {
            return false;
        }
        DirEntry dirEntry = (DirEntry) obj;
        if (!UtilsKt.areEqual(this.dir, dirEntry.dir)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // dir is dereferenced directly here, so an entry built with a null file throws
        // NullPointerException when hashed.
        return this.dir.hashCode();
    }

    @Override
    public final String toString() {
        return "DirEntry(dir=" + this.dir + ")";
    }
}
