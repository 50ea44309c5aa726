package app.core;

/**
 * One quality of a video as the offline cache remembers it for the download list: its quality
 * number and label, codecs, size in bytes and picture, and when it was last looked up.
 */
public final class CacheItemData {
    public final int qn;
    public final String label;
    public final String codec;
    public final int audioQualityId;
    public final long bytes;
    public final int width;
    public final int height;
    public final String frameRate;
    public final int videoBandwidth;
    public final int audioBandwidth;
    public final long updatedAtMs;

    public CacheItemData(int qn, String label, String codec, int audioQualityId, long bytes, int width, int height,
            String frameRate, int videoBandwidth, int audioBandwidth, long updatedAtMs) {
        this.qn = qn;
        this.label = label;
        this.codec = codec;
        this.audioQualityId = audioQualityId;
        this.bytes = bytes;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.videoBandwidth = videoBandwidth;
        this.audioBandwidth = audioBandwidth;
        this.updatedAtMs = updatedAtMs;
    }
}
