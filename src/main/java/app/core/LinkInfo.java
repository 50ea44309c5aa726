package app.core;

/**
 * The tag of a link command card: the video it opens (its part cid, 0 for the first, and bvid).
 */
public final class LinkInfo {
    public final long cid;
    public final String bvid;

    public LinkInfo(long cid, String bvid) {
        this.cid = cid;
        this.bvid = bvid;
    }
}
