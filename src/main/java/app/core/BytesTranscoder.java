package app.core;

/**
 * Transcodes a bitmap into its compressed bytes (kind 0: JPEG at quality 100).
 */
public final class BytesTranscoder {
    public final int kind;
    public final byte unused;

    public BytesTranscoder(int kind, byte unused) {
        this.kind = kind;
        this.unused = unused;
    }
}
