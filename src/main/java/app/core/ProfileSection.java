package app.core;

/**
 * One section of a version-2 baseline profile as BaseModel writes it: its type (1 dex files, 3
 * classes, 4 methods), whether its data is stored compressed, and the data.
 */
public final class ProfileSection {
    public final int type;
    public final boolean compressed;
    public final byte[] data;

    public ProfileSection(int type, boolean compressed, byte[] data) {
        this.type = type;
        this.compressed = compressed;
        this.data = data;
    }
}
