/*
 * Predicate that tests whether an entry has both the given name (value) and the given base URL
 * (key). Mode 0 casts the argument to BLanaEndpoint; any other mode casts it to RegionEntry.
 */
package app.core;

public final class PairMatcher implements ValueTransform {
    public final int mode;
    public final String value;
    public final String key;

    public PairMatcher(int i, String str, String str2) {
        this.mode = i;
        this.value = str;
        this.key = str2;
    }

    @Override // app.core.ValueTransform
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                BLanaEndpoint endpoint = (BLanaEndpoint) obj;
                // The argument must be non-null and of the type the mode expects, or the cast or
                // the check fails before any matching.
                UtilsKt.checkParameterIsNotNull("it", endpoint);
                return UtilsKt.areEqual(endpoint.name, this.value) && UtilsKt.areEqual(endpoint.baseUrl, this.key);
            default:
                RegionEntry regionEntry = (RegionEntry) obj;
                UtilsKt.checkParameterIsNotNull("it", regionEntry);
                return UtilsKt.areEqual(regionEntry.name, this.value) && UtilsKt.areEqual(regionEntry.baseUrl, this.key);
        }
    }
}
