/*
 * Value pair of connection type and local IP. Equality checks both fields through areEqual, the
 * hash combines them with a factor of 31, and the text form is NetworkInfo(connectionType=...,
 * localIp=...).
 */
package app.core;

public final class NetworkInfo2 {
    public final String connectionType;
    public final String localIp;

    public NetworkInfo2(String connectionType, String localIp) {
        this.connectionType = connectionType;
        this.localIp = localIp;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NetworkInfo2)) return false;
        NetworkInfo2 other = (NetworkInfo2) obj;
        if (!UtilsKt.areEqual(this.connectionType, other.connectionType)) return false;
        if (!UtilsKt.areEqual(this.localIp, other.localIp)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Calls hashCode on both fields, so neither may be null when the object is hashed; e.g.
        // type hash 2 and IP hash 5 give 5 + 62 = 67.
        return this.localIp.hashCode() + (this.connectionType.hashCode() * 31);
    }

    @Override
    public String toString() {
        return UiHelper.concatFive("NetworkInfo(connectionType=", this.connectionType, ", localIp=", this.localIp, ")");
    }
}
