package app.core;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CustomCdnPlugin's config, stored as JSON under "plugin_config_custom_cdn": the CDN host that
 * replaces the play URLs' hosts, the mirror options, and the hosts switched off or added by the
 * user. -1 for the parallel values means "automatic".
 */
public final class CdnConfig {
    /**
     * The values the settings page offers for parallelConnections; anything else reads back as -1.
     */
    public static final List<Integer> ALLOWED_PARALLEL_CONNECTIONS = Arrays.asList(2, 3, 4, 6, 8);
    /**
     * The values offered for parallelChunkKb; anything else reads back as -1.
     */
    public static final List<Integer> ALLOWED_PARALLEL_CHUNK_KB = Arrays.asList(256, 512, 1024, 2048);

    public final String host;
    public final boolean fullOverride;
    public final boolean allowPcdn;
    public final boolean disableAutoFix;
    public final int parallelConnections;
    public final int parallelChunkKb;
    public final boolean parallelMirrors;
    /**
     * Mirror hosts the user switched off ("mirrorsDisabled" in the JSON).
     */
    public final Set disabledHosts;
    /**
     * Mirror hosts the user added ("mirrorsCustom" in the JSON).
     */
    public final List customHosts;

    public CdnConfig(String host, boolean fullOverride, boolean allowPcdn, boolean disableAutoFix, int parallelConnections, int parallelChunkKb, boolean parallelMirrors, Set disabledHosts, List customHosts) {
        UtilsKt.checkParameterIsNotNull("host", host);
        UtilsKt.checkParameterIsNotNull("disabledHosts", disabledHosts);
        UtilsKt.checkParameterIsNotNull("customHosts", customHosts);
        this.host = host;
        this.fullOverride = fullOverride;
        this.allowPcdn = allowPcdn;
        this.disableAutoFix = disableAutoFix;
        this.parallelConnections = parallelConnections;
        this.parallelChunkKb = parallelChunkKb;
        this.parallelMirrors = parallelMirrors;
        this.disabledHosts = disabledHosts;
        this.customHosts = customHosts;
    }

    /**
     * Bits in mask keep this config's value instead of the argument, in argument order: 1 host, 2
     * fullOverride, 4 allowPcdn, 8 disableAutoFix, 16 parallelConnections, 32 parallelChunkKb, 64
     * parallelMirrors, 128 disabledHosts, 256 customHosts.
     */
    public static CdnConfig copy(CdnConfig c, String host, boolean fullOverride, boolean allowPcdn, boolean disableAutoFix, int parallelConnections, int parallelChunkKb, boolean parallelMirrors, Set disabledHosts, List customHosts, int mask) {
        return new CdnConfig((mask & 1) != 0 ? c.host : host, (mask & 2) != 0 ? c.fullOverride : fullOverride,
                (mask & 4) != 0 ? c.allowPcdn : allowPcdn, (mask & 8) != 0 ? c.disableAutoFix : disableAutoFix,
                (mask & 16) != 0 ? c.parallelConnections : parallelConnections, (mask & 32) != 0 ? c.parallelChunkKb : parallelChunkKb,
                (mask & 64) != 0 ? c.parallelMirrors : parallelMirrors, (mask & 128) != 0 ? c.disabledHosts : disabledHosts,
                (mask & 256) != 0 ? c.customHosts : customHosts);
    }

    /**
     * Same keys that BiliUtil.parseCdnConfig reads back.
     */
    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("host", this.host);
            json.put("fullOverride", this.fullOverride);
            json.put("allowPcdn", this.allowPcdn);
            json.put("disableAutoFix", this.disableAutoFix);
            json.put("parallelConnections", this.parallelConnections);
            json.put("parallelChunkKb", this.parallelChunkKb);
            json.put("parallelMirrors", this.parallelMirrors);
            json.put("mirrorsDisabled", new JSONArray(this.disabledHosts));
            json.put("mirrorsCustom", new JSONArray(this.customHosts));
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
