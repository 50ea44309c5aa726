/*
 * Immutable value holding six strings that describe a device. equals compares the fields one by
 * one and hashCode is computed from the same six fields, so equal profiles hash alike.
 */
package app.core;

public final class DeviceProfile {
    public final String id;
    public final String model;
    public final String buildId;
    public final String androidVersion;
    public final String channel;
    public final String chromeVersion;

    /**
     * Fields are stored exactly as given, with no null checks.
     */
    public DeviceProfile(String id, String model, String buildId, String androidVersion, String channel, String chromeVersion) {
        this.id = id;
        this.model = model;
        this.buildId = buildId;
        this.androidVersion = androidVersion;
        this.channel = channel;
        this.chromeVersion = chromeVersion;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceProfile)) {
            return false;
        }
        // All six fields must match through UtilsKt.areEqual, checked in declaration order and
        // stopping at the first mismatch.
        DeviceProfile o = (DeviceProfile) other;
        if (!UtilsKt.areEqual(id, o.id)) return false;
        if (!UtilsKt.areEqual(model, o.model)) return false;
        if (!UtilsKt.areEqual(buildId, o.buildId)) return false;
        if (!UtilsKt.areEqual(androidVersion, o.androidVersion)) return false;
        if (!UtilsKt.areEqual(channel, o.channel)) return false;
        return UtilsKt.areEqual(chromeVersion, o.chromeVersion);
    }

    @Override
    public final int hashCode() {
        // The usual 31-multiplier polynomial over the fields in declaration order; each field is
        // dereferenced, so hashing requires every field to be non-null.
        return (((((((id.hashCode() * 31 + model.hashCode()) * 31 + buildId.hashCode()) * 31 + androidVersion.hashCode()) * 31 + channel.hashCode()) * 31) + chromeVersion.hashCode()));
    }

    @Override
    public final String toString() {
        return "DeviceProfile(id=" + id + ", model=" + model + ", buildId=" + buildId + ", androidVersion=" + androidVersion + ", channel=" + channel + ", chromeVersion=" + chromeVersion + ")";
    }
}
