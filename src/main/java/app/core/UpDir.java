/*
 * Represents a directory entry whose identity is its target file, since equality and hash code
 * depend only on target.
 */
package app.core;

import java.io.File;

/** Entry that navigates up to the target directory. */
public final class UpDir extends PathItem {
    public final File target;

    public UpDir(File file) {
        this.target = file;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpDir)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.target, ((UpDir) obj).target)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the target's hash, so equal entries hash alike, as equals requires.
        return this.target.hashCode();
    }

    @Override
    public final String toString() {
        return "UpDir(target=" + this.target + ')';
    }
}
