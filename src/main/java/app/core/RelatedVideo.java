package app.core;

import org.json.JSONObject;

/**
 * A related video of the player's end row (PlayerTask7 4 builds its card): ids, title, the
 * uploader's name as the card's second line, cover, duration in seconds and play count.
 */
public final class RelatedVideo {
    public final long aid;
    public final String bvid;
    public final long cid;
    public final String title;
    public final String subtitle;
    public final String coverUrl;
    public final int durationSeconds;
    public final int playCount;

    public RelatedVideo(long aid, String bvid, long cid, String title, String subtitle, String coverUrl, int durationSeconds, int playCount) {
        this.aid = aid;
        this.bvid = bvid;
        this.cid = cid;
        this.title = title;
        this.subtitle = subtitle;
        this.coverUrl = coverUrl;
        this.durationSeconds = durationSeconds;
        this.playCount = playCount;
    }

    /** A related card of the site's answer: aid, bvid, cid, title, pic, duration, owner.name, stat.view. */
    public static RelatedVideo fromJson(JSONObject card) {
        JSONObject owner = card.optJSONObject("owner");
        JSONObject stat = card.optJSONObject("stat");
        return new RelatedVideo(card.optLong("aid"), card.optString("bvid", ""), card.optLong("cid"),
                card.optString("title", ""), owner != null ? owner.optString("name", "") : "",
                card.optString("pic", ""), card.optInt("duration", 0), stat != null ? stat.optInt("view", 0) : 0);
    }
}
