package app.core;

/**
 * One card of the detail screen's related-videos list, as {@link VideoListAdapter} binds it. The
 * counts are ints because the card only shows them rounded ("1.2万").
 */
public final class RelatedItem {
    /** The video's aid; merging a further page drops items whose id is already listed. */
    public final long id;
    public final String bvid;
    public final String title;
    public final String coverUrl;
    public final String owner;
    public final int duration;
    public final int playCount;
    public final int danmakuCount;

    public RelatedItem(long id, String bvid, String title, String coverUrl, String owner, int duration, int playCount, int danmakuCount) {
        this.id = id;
        this.bvid = bvid;
        this.title = title;
        this.coverUrl = coverUrl;
        this.owner = owner;
        this.duration = duration;
        this.playCount = playCount;
        this.danmakuCount = danmakuCount;
    }
}
