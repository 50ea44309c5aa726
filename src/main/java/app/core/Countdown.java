/*
 * An immutable countdown value made of the seconds left, a text and a tag. It has field-by-field
 * `equals`, `hashCode` and `toString`.
 */
package app.core;

public final class Countdown extends MediaUtils {
    public final int secondsRemaining;
    public final String text;
    public final String tag;

    public Countdown(int secondsRemaining, String text, String tag) {
        this.secondsRemaining = secondsRemaining;
        this.text = text;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Countdown)) return false;
        Countdown countdown = (Countdown) other;
        if (secondsRemaining != countdown.secondsRemaining) return false;
        if (!UtilsKt.areEqual(text, countdown.text)) return false;
        if (!UtilsKt.areEqual(tag, countdown.tag)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int baseHash = secondsRemaining * 31;
        // `tag.hashCode()` is called directly, so hashing requires a non-null tag, even though
        // `equals` compares tags with null allowed.
        return tag.hashCode() + DrawableUtils.combineHash(baseHash, 31, text);
    }

    @Override
    public final String toString() {
        StringBuilder builder = StringUtils.concatToBuilder(
                "Countdown(secondsRemaining=", secondsRemaining, ", text=", text, ", tag=");
        return DrawableUtils.concatThree(builder, tag, ")");
    }
}
