/*
 * An immutable value type for a media folder: id, title, media count, cover, private flag and
 * intro. copy$default builds a changed copy, where the mask chooses which fields keep the original
 * value. equals and hashCode cover all six fields, so two folders match only when every field
 * matches.
 */
package app.core;

public final class FolderInfo {
    public final long folderId;
    public final String title;
    public final int mediaCount;
    public final String cover;
    public final boolean isPrivate;
    public final String intro;

    public FolderInfo(long folderId, String title, int mediaCount, String cover, boolean isPrivate, String intro) {
        // Only cover is passed to the not-null check here; the other reference fields are stored
        // as given.
        UtilsKt.checkParameterIsNotNull("cover", cover);
        this.folderId = folderId;
        this.title = title;
        this.mediaCount = mediaCount;
        this.cover = cover;
        this.isPrivate = isPrivate;
        this.intro = intro;
    }

    /**
     * A set mask bit keeps the original field and a clear bit takes the argument: 2 is title, 4
     * mediaCount, 16 isPrivate and 32 intro. folderId and cover are always copied. For example,
     * mask 34 (2|32) keeps title and intro but takes mediaCount and isPrivate from the arguments.
     */
    public static FolderInfo copy$default(FolderInfo folderInfo, String title, int mediaCount, boolean isPrivate, String intro, int mask) {
        return new FolderInfo(
                folderInfo.folderId,
                (mask & 2) != 0 ? folderInfo.title : title,
                (mask & 4) != 0 ? folderInfo.mediaCount : mediaCount,
                folderInfo.cover,
                (mask & 16) != 0 ? folderInfo.isPrivate : isPrivate,
                (mask & 32) != 0 ? folderInfo.intro : intro
        );
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FolderInfo)) {
            return false;
        }
        FolderInfo other = (FolderInfo) o;
        // Compares the fields in declaration order and returns false at the first mismatch.
        if (folderId != other.folderId) {
            return false;
        }
        if (!UtilsKt.areEqual(title, other.title)) {
            return false;
        }
        if (mediaCount != other.mediaCount) {
            return false;
        }
        if (!UtilsKt.areEqual(cover, other.cover)) {
            return false;
        }
        if (isPrivate != other.isPrivate) {
            return false;
        }
        if (!UtilsKt.areEqual(intro, other.intro)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high half into its low half, the same way
        // Long.hashCode does.
        long id = folderId;
        // The boolean adds 1231 or 1237, as Boolean.hashCode does. Each step is multiplied by 31
        // before the next field is mixed in.
        int hash = (DrawableUtils.mixHash((DrawableUtils.mixHash((int) (id ^ id >>> 32) * 31, 31, title) + mediaCount) * 31, 31, cover) + (isPrivate ? 1231 : 1237)) * 31;
        return intro.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return DrawableUtils.newBuilder("Folder(id=", folderId, ", title=", title) + ", mediaCount=" + mediaCount + ", cover=" + cover + ", isPrivate=" + isPrivate + ", intro=" + intro + ")";
    }
}
