package app.core;

import org.json.JSONObject;

/**
 * One entry of an episode list (a page of a video, an episode of a collection or a series): its
 * title and ids, page number, length in seconds, cover, view and danmaku counts (-1 when unknown),
 * publish time and page count, and the JSON it came from when there is one.
 */
public final class EpisodeItem {
    public final String title;
    public final long cid;
    public final long aid;
    public final String bvid;
    public final int page;
    public final int duration;
    public final String cover;
    public final long viewCount;
    public final long danmakuCount;
    public final long pubDate;
    public final int pageCount;
    public JSONObject json;

    public EpisodeItem(String title, long cid, long aid, String bvid, int page, int duration, String cover,
            long viewCount, long danmakuCount, long pubDate, int pageCount) {
        this.title = title;
        this.cid = cid;
        this.aid = aid;
        this.bvid = bvid;
        this.page = page;
        this.duration = duration;
        this.cover = cover;
        this.viewCount = viewCount;
        this.danmakuCount = danmakuCount;
        this.pubDate = pubDate;
        this.pageCount = pageCount;
    }
}
