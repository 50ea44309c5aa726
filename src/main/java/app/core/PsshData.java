package app.core;

import java.util.UUID;

/** The parts of a parsed 'pssh' box: the DRM system ID, the box version and its data. */
public final class PsshData {
    public final UUID uuid;
    public final int version;
    public final byte[] data;

    public PsshData(UUID uuid, int version, byte[] data) {
        this.uuid = uuid;
        this.version = version;
        this.data = data;
    }
}
