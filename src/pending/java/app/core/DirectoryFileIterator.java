package app.core;

import java.io.File;

/** Lazily lists one directory, yields its children and then the directory itself. */
public final class DirectoryFileIterator extends FileSource2 {
    public File[] children;

    public int childIndex;

    public boolean rootVisited;

    public boolean listFailed;

    public DirectoryFileIterator(DirectoryWalker walker, File file) {
        super(file);
    }

    @Override
    public final File getFile() {
        // The directory is listed once; if listing fails only the directory itself is returned.
        // null marks the end.
        if (!listFailed && children == null) {
            children = file.listFiles();
            // listFiles returns null for a non-directory or a read error; the flag prevents
            // listing again on later calls.
            if (children == null) {
                listFailed = true;
            }
        }

        File[] currentChildren = children;
        if (currentChildren != null && childIndex < currentChildren.length) {
            return currentChildren[childIndex++];
        }
        // The directory itself comes exactly once, after all its children.
        if (!rootVisited) {
            rootVisited = true;
            return file;
        }
        return null;
    }
}
