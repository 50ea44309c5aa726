package app.core;

/**
 * One episode of a video collection (ugc season): its video ids, title and card stats.
 */
public final class Credit {
    public final long aid;
    public final String bvid;
    public final long cid;
    public final String title;
    public final UgcArcInfo arcInfo;

    public Credit(long aid, String bvid, long cid, String title, UgcArcInfo arcInfo) {
        this.aid = aid;
        this.bvid = bvid;
        this.cid = cid;
        this.title = title;
        this.arcInfo = arcInfo;
    }
}
