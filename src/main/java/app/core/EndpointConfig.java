package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BlanaPlugin's config, stored as JSON under "plugin_config_blana": the parse endpoints in the
 * order they are tried, and the seconds allowed for each try.
 */
public final class EndpointConfig {
    /**
     * Seconds per endpoint try, kept within 3..20 by the settings page and the player.
     */
    public int durationSeconds;
    public final ArrayList endpoints;
    public boolean autoSwitch;

    public EndpointConfig(int durationSeconds, ArrayList endpoints, boolean autoSwitch) {
        UtilsKt.checkParameterIsNotNull("endpoints", endpoints);
        this.durationSeconds = durationSeconds;
        this.endpoints = endpoints;
        this.autoSwitch = autoSwitch;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("durationSeconds", this.durationSeconds);
            JSONArray arr = new JSONArray();
            for (Object item : this.endpoints) {
                BLanaEndpoint endpoint = (BLanaEndpoint) item;
                JSONObject entry = new JSONObject();
                entry.put("name", endpoint.name);
                entry.put("baseUrl", endpoint.baseUrl);
                entry.put("enabled", endpoint.enabled);
                arr.put(entry);
            }
            json.put("endpoints", arr);
            json.put("autoSwitch", this.autoSwitch);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Entries without a name or URL are skipped; a missing "endpoints" array gives an empty list.
     */
    public static EndpointConfig fromJson(JSONObject json) {
        ArrayList endpoints = new ArrayList();
        JSONArray arr = json.optJSONArray("endpoints");
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject entry = arr.optJSONObject(i);
                if (entry == null) {
                    continue;
                }
                String name = entry.optString("name", "").trim();
                String baseUrl = entry.optString("baseUrl", "").trim();
                if (name.length() > 0 && baseUrl.length() > 0) {
                    endpoints.add(new BLanaEndpoint(name, baseUrl, entry.optBoolean("enabled", true)));
                }
            }
        }
        return new EndpointConfig(UtilsKt.coerceInInt(json.optInt("durationSeconds", 8), 3, 20), endpoints, json.optBoolean("autoSwitch", true));
    }
}
