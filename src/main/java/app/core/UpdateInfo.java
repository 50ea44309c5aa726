/*
 * Value describing an available update: download URL, size and update time. It is compared, hashed
 * and printed over all three fields, and the URL is checked non-null on construction.
 */
package app.core;

/**
 * 更新
 */
public final class UpdateInfo extends ActionDispatcher {
    public final String url;
    public final long size;
    public final String updatedAt;

    /**
     * Arguments come with size first, unlike the field order and the toString order.
     */
    public UpdateInfo(long size, String url, String updatedAt) {
        super();
        UtilsKt.checkParameterIsNotNull("url", url);
        this.url = url;
        this.size = size;
        this.updatedAt = updatedAt;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof UpdateInfo)) {
            return false;
        } else {
            UpdateInfo other = (UpdateInfo) o;
            if (!UtilsKt.areEqual(this.url, other.url)) {
                return false;
            } else if (this.size != other.size) {
                return false;
            } else {
                return UtilsKt.areEqual(this.updatedAt, other.updatedAt);
            }
        }
    }

    public final int hashCode() {
        int result = this.url.hashCode();
        // Folds the long size into an int by XORing its high and low halves, as in the other value
        // types.
        result = result * 31 + ((int)(this.size ^ this.size >>> 32));
        return result * 31 + this.updatedAt.hashCode();
    }

    public final String toString() {
        // The text form begins "HasUpdate(" and lists url, size and updatedAt.
        StringBuilder sb = DrawableUtils.startBuilder("HasUpdate(url=", this.url, ", size=", this.size);
        sb.append(", updatedAt=").append(this.updatedAt).append(")");
        return sb.toString();
    }
}
