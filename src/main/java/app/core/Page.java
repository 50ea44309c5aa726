package app.core;

/**
 * The video codec families the player can ask the play-URL API for. value and id are the "preferred_codec"
 * setting (0 auto, 1 AVC, 2 HEVC, 3 AV1); codecName is the API's codec name (null for AUTO, which
 * names none); mimeType is the decoder MIME type the hardware checks use (also the
 * key of a family in a set of hardware-decodable families); label is what the codec menu shows.
 */
public enum Page {
    AUTO(0, null, "", "Auto"),
    AVC(1, "avc", "video/avc", "AVC"),
    HEVC(2, "hevc", "video/hevc", "HEVC"),
    AV1(3, "av1", "video/av01", "AV1");

    /** Every family, in the order of value. */
    public static final EnumList all = new EnumList(values());
    /** The same list under the name the codec factory reads. */
    public static final EnumList values = all;

    public final int value;
    public final int id;
    public final String codecName;
    public final String mimeType;
    public final String key;
    public final String label;

    Page(int value, String codecName, String mimeType, String label) {
        this.value = value;
        this.id = value;
        this.codecName = codecName;
        this.mimeType = mimeType;
        this.key = mimeType;
        this.label = label;
    }
}
