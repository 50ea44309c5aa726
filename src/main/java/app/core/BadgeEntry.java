package app.core;

/**
 * An up in the following feed's rail who posted since the feed was last seen: its uid, name and
 * avatar URL. The rail shows a dot on its avatar.
 */
public final class BadgeEntry {
    public final long mid;
    public final String name;
    public final String face;

    public BadgeEntry(long mid, String name, String face) {
        this.mid = mid;
        this.name = name;
        this.face = face;
    }
}
