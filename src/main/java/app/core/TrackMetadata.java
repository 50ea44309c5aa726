/*
 * Immutable track description of id, title, cover URL, author and tag. Two instances are equal
 * when all five fields match, with null tolerated in any field, and the hash follows the same
 * fields, so the class works as a map key or set member.
 */
package app.core;

public final class TrackMetadata {
    public final String id;
    public final String title;
    public final String coverUrl;
    public final String author;
    public final String tag;

    public TrackMetadata(String id, String title, String coverUrl, String author, String tag) {
        this.id = id;
        this.title = title;
        this.coverUrl = coverUrl;
        this.author = author;
        this.tag = tag;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TrackMetadata)) {
            return false;
        }
        TrackMetadata other = (TrackMetadata) obj;
        return Util.safeEquals(this.id, other.id)
                && Util.safeEquals(this.title, other.title)
                && Util.safeEquals(this.coverUrl, other.coverUrl)
                && Util.safeEquals(this.author, other.author)
                && Util.safeEquals(this.tag, other.tag);
    }

    @Override
    public final int hashCode() {
        String str = this.id;
        // Starts from 17*31 = 527 and folds in each field times 31, with a null field adding 0. An
        // all-null instance hashes to 527*31*31*31*31 = 486695567.
        int result = (527 + (str != null ? str.hashCode() : 0)) * 31;
        String str2 = this.title;
        int result2 = (result + (str2 != null ? str2.hashCode() : 0)) * 31;
        String str3 = this.coverUrl;
        int result3 = (result2 + (str3 != null ? str3.hashCode() : 0)) * 31;
        String str4 = this.author;
        int result4 = (result3 + (str4 != null ? str4.hashCode() : 0)) * 31;
        String str5 = this.tag;
        return result4 + (str5 != null ? str5.hashCode() : 0);
    }
}
