/*
 * Value type for a span from..to with its text content; equality and hash use all three fields.
 */
package app.core;

public final class ViewPoint {
    public final String content;
    public final int from;
    public final int to;

    public ViewPoint(int from, int to, String content) {
        this.content = content;
        this.from = from;
        this.to = to;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ViewPoint)) return false;
        ViewPoint other = (ViewPoint) o;
        if (!UtilsKt.areEqual(this.content, other.content)) return false;
        if (this.from != other.from) return false;
        if (this.to != other.to) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // content must be non-null here. Content hash h with from 1 and to 2 gives (h*31+1)*31+2.
        return (((this.content.hashCode() * 31) + this.from) * 31) + this.to;
    }

    @Override
    public final String toString() {
        // Produces ViewPoint(content=..., from=..., to=...).
        return UiHelper.appendAndBuild(UiHelper.buildStringBuilder("ViewPoint(content=", this.content, ", from=", this.from, ", to="), this.to, ")");
    }
}
