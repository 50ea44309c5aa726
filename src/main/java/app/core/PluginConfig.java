package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * RegionUnlockPlugin's config, stored as JSON under "plugin_config_region_unlock": the proxy
 * servers in the order they are tried and the seconds allowed for each.
 */
public final class PluginConfig {
    /**
     * Seconds per server try, kept within 3..15 by the settings page.
     */
    public int durationSeconds;
    public final ArrayList regions;
    public boolean autoSwitch;

    public PluginConfig(int durationSeconds, ArrayList regions, boolean autoSwitch) {
        UtilsKt.checkParameterIsNotNull("regions", regions);
        this.durationSeconds = durationSeconds;
        this.regions = regions;
        this.autoSwitch = autoSwitch;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("durationSeconds", this.durationSeconds);
            JSONArray arr = new JSONArray();
            for (Object item : this.regions) {
                RegionEntry region = (RegionEntry) item;
                JSONObject entry = new JSONObject();
                entry.put("name", region.name);
                entry.put("baseUrl", region.baseUrl);
                entry.put("area", region.area);
                entry.put("enabled", region.enabled);
                arr.put(entry);
            }
            json.put("regions", arr);
            json.put("autoSwitch", this.autoSwitch);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Entries without a name or URL are skipped; a missing "regions" array gives an empty list.
     */
    public static PluginConfig fromJson(JSONObject json) {
        ArrayList regions = new ArrayList();
        JSONArray arr = json.optJSONArray("regions");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject entry = arr.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                String name = entry.optString("name", "").trim();
                String baseUrl = entry.optString("baseUrl", "").trim();
                if (name.length() > 0 && baseUrl.length() > 0) {
                    regions.add(new RegionEntry(name, baseUrl, entry.optString("area", ""), entry.optBoolean("enabled", true)));
                }
            }
        }
        return new PluginConfig(UtilsKt.coerceInInt(json.optInt("durationSeconds", 5), 3, 15), regions, json.optBoolean("autoSwitch", true));
    }
}
