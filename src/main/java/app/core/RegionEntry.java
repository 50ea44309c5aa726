package app.core;

/**
 * One region-unlock proxy server: its display name, base URL (no trailing slash or query), the
 * "area" parameter it is asked with, and whether it is tried.
 */
public final class RegionEntry {
    public final String name;
    public final String baseUrl;
    public final String area;
    public final boolean enabled;

    public RegionEntry(String name, String baseUrl, String area, boolean enabled) {
        UtilsKt.checkParameterIsNotNull("name", name);
        UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
        UtilsKt.checkParameterIsNotNull("area", area);
        this.name = name;
        this.baseUrl = baseUrl;
        this.area = area;
        this.enabled = enabled;
    }

    /**
     * Bits in mask keep the entry's own value instead of the argument: 1 name, 2 baseUrl, 4 area,
     * 8 enabled.
     */
    public static RegionEntry copy(RegionEntry entry, String name, String baseUrl, String area, boolean enabled, int mask) {
        return new RegionEntry((mask & 1) != 0 ? entry.name : name, (mask & 2) != 0 ? entry.baseUrl : baseUrl,
                (mask & 4) != 0 ? entry.area : area, (mask & 8) != 0 ? entry.enabled : enabled);
    }
}
