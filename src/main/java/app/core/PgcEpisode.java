package app.core;

/**
 * One episode of a series (a PGC season) as the series page lists it. {@code label} is the
 * episode's number as the site gives it ("1", "SP"), {@code title} the same text shown before
 * {@code longTitle}; the duration is in seconds.
 */
public final class PgcEpisode {
    public final long id;
    public final long aid;
    public final String bvid;
    public final long cid;
    public final String label;
    public final String title;
    public final String longTitle;
    public final String cover;
    public final String badge;
    public final int duration;
    /** Only a preview of the episode can be played (the season's rights say so). */
    public final boolean isPreview;

    public PgcEpisode(long id, long aid, String bvid, long cid, String label, String title, String longTitle, String cover,
            String badge, int duration, boolean isPreview) {
        this.id = id;
        this.aid = aid;
        this.bvid = bvid;
        this.cid = cid;
        this.label = label;
        this.title = title;
        this.longTitle = longTitle;
        this.cover = cover;
        this.badge = badge;
        this.duration = duration;
        this.isPreview = isPreview;
    }
}
