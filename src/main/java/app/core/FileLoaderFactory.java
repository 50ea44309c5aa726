package app.core;

/**
 * Loads a File model as a ParcelFileDescriptor (kind 0) or an InputStream (kind 1).
 */
public final class FileLoaderFactory {
    public final int kind;

    public FileLoaderFactory(int kind) {
        this.kind = kind;
    }
}
