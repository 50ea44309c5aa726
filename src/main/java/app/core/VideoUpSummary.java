/*
 * Immutable value holding one uploader's identity, avatar, counts and follow flag, with
 * field-by-field equality, a matching hash code and a readable string form.
 */
package app.core;

/** UP 主头信息 */
public final class VideoUpSummary {

    public final long mid;

    public final String name;

    public final String face;

    public final long fans;

    public final long archiveCount;

    public final boolean following;

    /**
     * @param mid          UP 主 UID
     * @param name         昵称
     * @param face         头像
     * @param fans         粉丝数
     * @param archiveCount 视频投稿数
     * @param following    当前登录用户是否关注该 UP
     */
    public VideoUpSummary(long mid, String name, String face, long fans, long archiveCount, boolean following) {
        this.mid = mid;
        this.name = name;
        this.face = face;
        this.fans = fans;
        this.archiveCount = archiveCount;
        this.following = following;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so a null argument returns false; the numbers and the flag compare with
        // ==, and the two strings compare through UtilsKt.areEqual.
        if (!(o instanceof VideoUpSummary)) return false;
        VideoUpSummary other = (VideoUpSummary) o;
        // mid is checked first, so summaries for different uploaders are rejected before any
        // string comparison.
        if (mid != other.mid) return false;
        if (!UtilsKt.areEqual(name, other.name)) return false;
        if (!UtilsKt.areEqual(face, other.face)) return false;
        if (fans != other.fans) return false;
        if (archiveCount != other.archiveCount) return false;
        return following == other.following;
    }

    @Override
    public int hashCode() {
        // Combines the fields in the same order as equals using the 31-multiplier pattern, so
        // equal summaries give equal hashes.
        int result = Long.hashCode(mid);
        result = 31 * result + name.hashCode();
        result = 31 * result + face.hashCode();
        result = 31 * result + Long.hashCode(fans);
        result = 31 * result + Long.hashCode(archiveCount);
        result = 31 * result + Boolean.hashCode(following);
        return result;
    }

    @Override
    public String toString() {
        // Produces text such as VideoUpSummary(mid=1, name=x, face=y, fans=2, archiveCount=3,
        // following=true).
        StringBuilder builder = new StringBuilder();
        builder.append("VideoUpSummary(mid=").append(mid);
        builder.append(", name=").append(name);
        builder.append(", face=").append(face);
        builder.append(", fans=").append(fans);
        builder.append(", archiveCount=").append(archiveCount);
        builder.append(", following=").append(following).append(")");
        return builder.toString();
    }
}
