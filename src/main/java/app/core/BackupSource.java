package app.core;

import java.util.LinkedHashMap;

/**
 * An unpacked backup archive (BaseModel.readProfileArchive): the bytes of each zip entry by name,
 * and its manifest, which is null when manifest.json is missing or unreadable.
 */
public final class BackupSource {
    public final LinkedHashMap entries;
    public final BackupManifest manifest;

    public BackupSource(LinkedHashMap entries, BackupManifest manifest) {
        UtilsKt.checkParameterIsNotNull("entries", entries);
        this.entries = entries;
        this.manifest = manifest;
    }

    /**
     * The entry's bytes, or null when the archive has no such entry.
     */
    public final byte[] readBytes(String name) {
        return (byte[]) this.entries.get(name);
    }

    /**
     * The entry decoded as UTF-8, or null when the archive has no such entry.
     */
    public final String readText(String name) {
        byte[] bytes = readBytes(name);
        if (bytes == null) {
            return null;
        }
        return new String(bytes, TextCharsets.utf8);
    }
}
