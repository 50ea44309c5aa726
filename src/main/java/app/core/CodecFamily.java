package app.core;

/**
 * The video codec a stream is encoded with, by the play-URL API's codec id (codecid): AVC 7,
 * HEVC 12, AV1 13. AUTO (0) is no preference.
 */
public enum CodecFamily {
    AUTO(0),
    AVC(7),
    HEVC(12),
    AV1(13);

    /** Every family, in declaration order. */
    public static final EnumList values = new EnumList(values());

    public final int id;

    CodecFamily(int id) {
        this.id = id;
    }
}
