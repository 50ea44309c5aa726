/*
 * Value holder for a titled episode range from start to end, with equality, hashing and string
 * form built from all three fields.
 */
package app.core;

public final class EpisodeGroup {

    public final String title;
    public final int start;
    public final int end;

    public EpisodeGroup(final int start, final int end, final String title) {
        this.title = title;
        this.start = start;
        this.end = end;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EpisodeGroup)) {
            return false;
        } else {
            EpisodeGroup it = (EpisodeGroup) other;
            if (!UtilsKt.areEqual(this.title, it.title)) {
                return false;
            } else if (this.start != it.start) {
                return false;
            } else {
                return this.end == it.end;
            }
        }
    }

    /**
     * Title must be non-null here because its hashCode is called directly, while equals compares
     * it through areEqual. For example, title hash h, start 1 and end 5 give (h*31+1)*31+5.
     */
    @Override
    public final int hashCode() {
        int result = this.title.hashCode();
        int value = this.start;
        result = (result * 31 + value) * 31;
        value = this.end;
        return result + value;
    }

    @Override
    public final String toString() {
        return "EpisodeGroup(title=" + this.title + ", start=" + this.start + ", end=" + this.end + ")";
    }
}
