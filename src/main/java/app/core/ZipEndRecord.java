package app.core;

/**
 * Where a zip file's central directory lies, read from its end-of-central-directory record.
 */
public final class ZipEndRecord {
    /** The central directory's size in bytes. */
    public long centralDirSize;

    /** The central directory's offset from the start of the file. */
    public long centralDirOffset;
}
