/*
 * Immutable value type for a video tag holding a name, a music flag and a jump URL, with equality,
 * hashing and a readable string form over all three fields.
 */
package app.core;

public final class VideoTag {
    public final String name;
    public final boolean isMusic;
    public final String jumpUrl;

    public VideoTag(String name, String jumpUrl, boolean isMusic) {
        this.name = name;
        this.isMusic = isMusic;
        this.jumpUrl = jumpUrl;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VideoTag)) {
            return false;
        }
        VideoTag videoTag = (VideoTag) obj;
        // Two tags are equal only when name, music flag and jump URL all match.
        return UtilsKt.areEqual(this.name, videoTag.name) && this.isMusic == videoTag.isMusic && UtilsKt.areEqual(this.jumpUrl, videoTag.jumpUrl);
    }

    @Override
    public final int hashCode() {
        // Combines the fields with multiplier 31, using 1231 or 1237 for the flag as
        // Boolean.hashCode does; name and jumpUrl must be non-null or hashing throws.
        return this.jumpUrl.hashCode() + (((this.name.hashCode() * 31) + (this.isMusic ? 1231 : 1237)) * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("VideoTag(name=");
        sb.append(this.name);
        sb.append(", isMusic=");
        sb.append(this.isMusic);
        sb.append(", jumpUrl=");
        return DrawableUtils.appendSuffix(sb, this.jumpUrl, ")");
    }
}
