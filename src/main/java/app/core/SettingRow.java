/*
 * Immutable settings row pairing a platform item with enabled and default-checked flags and a
 * subtitle. item and subtitle are checked non-null on construction, and equality compares all four
 * fields.
 */
package app.core;

public final class SettingRow {
    public final PlatformAdapter item;
    public final boolean enabled;
    public final boolean defaultChecked;
    public final String subtitle;

    public SettingRow(PlatformAdapter item, boolean enabled, boolean defaultChecked, String subtitle) {
        UtilsKt.checkParameterIsNotNull("item", item);
        UtilsKt.checkParameterIsNotNull("subtitle", subtitle);
        this.item = item;
        this.enabled = enabled;
        this.defaultChecked = defaultChecked;
        this.subtitle = subtitle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SettingRow)) return false;
        SettingRow other = (SettingRow) obj;
        if (!UtilsKt.areEqual(this.item, other.item)) return false;
        if (this.enabled != other.enabled) return false;
        if (this.defaultChecked != other.defaultChecked) return false;
        return UtilsKt.areEqual(this.subtitle, other.subtitle);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination over the same fields equals compares, with each flag
        // contributing 1231 or 1237 as Boolean.hashCode does; for example, rows differing only in
        // enabled get different hashes.
        int result = this.item.hashCode();
        result = result * 31 + (this.enabled ? 1231 : 1237);
        result = result * 31 + (this.defaultChecked ? 1231 : 1237);
        result = result * 31 + this.subtitle.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Row(item=" + this.item + ", enabled=" + this.enabled + ", defaultChecked=" + this.defaultChecked + ", subtitle=" + this.subtitle + ")";
    }
}
