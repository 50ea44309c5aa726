package app.core;

/**
 * One collection of a user's space page (the collections tab): a season ("合集", {@code isSeason})
 * or a series, with its name, cover and number of videos. Opening it loads its videos by id.
 */
public final class DynamicsSource {
    public final long id;
    public final String name;
    public final String cover;
    public final int total;
    public final boolean isSeason;

    public DynamicsSource(long id, String name, String cover, int total, boolean isSeason) {
        this.id = id;
        this.name = name;
        this.cover = cover;
        this.total = total;
        this.isSeason = isSeason;
    }
}
