/*
 * File-system exception for a missing source file; the one-argument form uses no other file and a
 * fixed reason.
 */
package app.core;

import java.io.File;

public final class SourceFileNotFoundException extends kotlin.io.FileSystemException {
    public SourceFileNotFoundException(File file, File otherFile, String reason) {
        super(file, otherFile, reason);
    }

    public SourceFileNotFoundException(File file) {
        super(file, null, "The source file doesn't exist.");
    }
}
