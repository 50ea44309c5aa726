/*
 * Selects files by a numeric mode fixed at construction. Mode 0 accepts regular files ending in
 * .jsonl, mode 1 accepts regular files ending in _summary.json, and any other mode accepts every
 * regular file. Directories are rejected in every mode.
 */
package app.core;

import java.io.File;
import java.io.FileFilter;

public final class FileTypeFilter implements FileFilter {
    public final int filterType;

    public FileTypeFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File f) {
        boolean z = false;
        switch (this.filterType) {
            case 0:
                if (f.isFile()) {
                    String name = f.getName();
                    UtilsKt.checkNotNullParam("getName(...)", name);
                    if (StringUtils3.endsWith(name, ".jsonl", false)) {
                        return true;
                    }
                }
                return false;
            case 1:
                if (f.isFile()) {
                    String name2 = f.getName();
                    UtilsKt.checkNotNullParam("getName(...)", name2);
                    if (StringUtils3.endsWith(name2, "_summary.json", false)) {
                        z = true;
                    }
                }
                return z;
            case 2:
                // Mode 2 and the default branch behave the same, so an unknown mode falls back to
                // accepting all regular files.
                return f.isFile();
            default:
                return f.isFile();
        }
    }
}
