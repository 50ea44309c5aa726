package app.core;

/**
 * Matches the local history entries of a video: same bvid, and the same part unless cid is 0 or
 * less, which matches every part.
 */
public final class HistoryEntryMatcher implements ValueTransform {
    public final String bvid;
    public final long cid;
    public final int kind;

    public HistoryEntryMatcher(String bvid, long cid, int kind) {
        this.bvid = bvid;
        this.cid = cid;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        VideoItem item = (VideoItem) value;
        return UtilsKt.areEqual(item.bvid, bvid) && (cid <= 0L || item.cid == cid);
    }
}
