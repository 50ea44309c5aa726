package app.core;

import java.util.TreeMap;

/**
 * One dex file's record in an ART baseline profile, as BaseModel reads and writes profiles: the
 * profile key's prefix and dex name, the dex checksum, the method ids and the class flags.
 */
public final class DexProfileEntry {
    public final String prefix;
    public final String dexName;
    public final long crc;
    public long hash;
    public int methodCount;
    public final int classCount;
    public final int classDataSize;
    public int[] methodIndexes;
    /** Class index to its flag bits, in ascending index order (the writers rely on it). */
    public final TreeMap classFlags;

    public DexProfileEntry(String prefix, String dexName, long crc, int methodCount, int classCount, int classDataSize, int[] methodIndexes, TreeMap classFlags) {
        this.prefix = prefix;
        this.dexName = dexName;
        this.crc = crc;
        this.methodCount = methodCount;
        this.classCount = classCount;
        this.classDataSize = classDataSize;
        this.methodIndexes = methodIndexes;
        this.classFlags = classFlags;
    }
}
