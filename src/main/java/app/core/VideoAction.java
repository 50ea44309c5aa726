package app.core;

/**
 * The logged-in user's state on a video: coined (and how many coins), liked, favourited.
 * Equality and hash come from all four values.
 */
public final class VideoAction {
    public final boolean coined;
    public final int coins;
    public final boolean liked;
    public final boolean favorited;

    public VideoAction(boolean coined, int coins, boolean liked, boolean favorited) {
        this.coined = coined;
        this.coins = coins;
        this.liked = liked;
        this.favorited = favorited;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VideoAction)) return false;
        VideoAction a = (VideoAction) o;
        return coined == a.coined && coins == a.coins && liked == a.liked && favorited == a.favorited;
    }

    @Override
    public final int hashCode() {
        return ((Boolean.hashCode(coined) * 31 + coins) * 31 + Boolean.hashCode(liked)) * 31 + Boolean.hashCode(favorited);
    }
}
