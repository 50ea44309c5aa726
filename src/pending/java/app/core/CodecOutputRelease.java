/*
 * Releasing this object hands it back to its VideoCodec through releaseOutputBuffer.
 */
package app.core;

public final class CodecOutputRelease extends hO {
    public final VideoCodec codec;

    public CodecOutputRelease(VideoCodec videoCodec) {
        super();
        this.codec = videoCodec;
    }

    @Override
    public final void release() {
        this.codec.releaseOutputBuffer(this);
    }
}
