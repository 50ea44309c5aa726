/*
 * Immutable value pairing a path with a detail string, with equality and hashing over both fields.
 * The one-argument constructor stores an empty detail, so two items built from the same path are
 * equal.
 */
package app.core;

public final class SettingSearchItem {
    public final String path;
    public final String detail;

    public SettingSearchItem(String path) {
        this(path, "");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SettingSearchItem)) return false;
        SettingSearchItem settingSearchItem = (SettingSearchItem) obj;
        if (!UtilsKt.areEqual(path, settingSearchItem.path)) return false;
        return UtilsKt.areEqual(detail, settingSearchItem.detail);
    }

    @Override
    public final int hashCode() {
        // equals also compares both fields, so equal items hash alike: path hash times 31 plus
        // detail hash.
        return this.detail.hashCode() + (path.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("SettingSearchItem(path=");
        sb.append(path);
        sb.append(", detail=");
        sb.append(detail);
        sb.append(")");
        return sb.toString();
    }

    public SettingSearchItem(String path, String detail) {
        UtilsKt.checkParameterIsNotNull("path", path);
        UtilsKt.checkParameterIsNotNull("detail", detail);
        this.path = path;
        this.detail = detail;
    }
}
