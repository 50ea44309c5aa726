/*
 * Immutable endpoint value of a name, a base URL and an enabled flag, with a mask-driven static
 * copy and with equality, hashing and a text form over all three fields.
 */
package app.core;

public final class BLanaEndpoint {
    public final String baseUrl;
    public final boolean enabled;
    public final String name;

    public BLanaEndpoint(String name, String baseUrl, boolean enabled) {
        UtilsKt.checkParameterIsNotNull("name", name);
        this.name = name;
        this.baseUrl = baseUrl;
        this.enabled = enabled;
    }

    /**
     * Each set bit of i keeps the source's value in place of the argument: bit 1 the name, bit 2
     * the base URL and bit 4 the flag. For example, i = 5 with baseUrl "u" keeps the name and the
     * flag and takes "u".
     */
    public static BLanaEndpoint copy(BLanaEndpoint endpoint, String name, String baseUrl, boolean enabled, int i) {
        String name2 = name;
        if ((i & 1) != 0) {
            name2 = endpoint.name;
        }
        if ((i & 2) != 0) {
            baseUrl = endpoint.baseUrl;
        }
        if ((i & 4) != 0) {
            enabled = endpoint.enabled;
        }
        UtilsKt.checkParameterIsNotNull("name", name2);
        // Unlike the constructor, copy also passes baseUrl through the not-null check.
        UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
        return new BLanaEndpoint(name2, baseUrl, enabled);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BLanaEndpoint)) {
            return false;
        }
        BLanaEndpoint endpoint = (BLanaEndpoint) obj;
        if (!UtilsKt.areEqual(this.name, endpoint.name)) {
            return false;
        }
        if (!UtilsKt.areEqual(this.baseUrl, endpoint.baseUrl)) {
            return false;
        }
        return this.enabled == endpoint.enabled;
    }

    @Override
    public final int hashCode() {
        // Boolean.hashCode uses 1231 for true and 1237 for false, and that value is added here to
        // the combined hash of the name and the base URL.
        return (this.enabled ? 1231 : 1237) + DrawableUtil.combineHash(this.name.hashCode() * 31, 31, this.baseUrl);
    }

    @Override
    public final String toString() {
        return "BLanaEndpoint(name=" + this.name + ", baseUrl=" + this.baseUrl + ", enabled=" + this.enabled + ")";
    }
}
