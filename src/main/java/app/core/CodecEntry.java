package app.core;

/**
 * One hardware video decoder of the device for a mime type: its name, its video capabilities
 * (a {@code MediaCodecInfo.VideoCapabilities}, or null when unknown) and its largest height.
 */
public final class CodecEntry {
    public final String name;
    public final Object capabilities;
    public final int height;

    public CodecEntry(String name, Object capabilities, int height) {
        this.name = name;
        this.capabilities = capabilities;
        this.height = height;
    }
}
