package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sponsor-segment skipping config of SponsorBlockPlugin, stored as JSON under
 * "plugin_config_sponsor_block". The settings page changes the fields in place and saves the whole
 * object again.
 */
public final class Binder {
    public boolean enabled;
    public boolean autoSkip;
    public boolean showToast;
    public boolean showMarkers;
    public boolean muteSegments;
    /**
     * Segments shorter than this many seconds are not skipped.
     */
    public int threshold;
    public boolean showFullVideoLabel;
    /**
     * ARGB colour of the segment markers on the seek bar.
     */
    public int markerColor;
    /**
     * Category key (see SponsorBlockPlugin.categories) to whether segments of it are skipped.
     */
    public final LinkedHashMap categories;

    public Binder(boolean enabled, boolean autoSkip, boolean showToast, boolean showMarkers, boolean muteSegments, int threshold, boolean showFullVideoLabel, int markerColor, LinkedHashMap categories) {
        this.enabled = enabled;
        this.autoSkip = autoSkip;
        this.showToast = showToast;
        this.showMarkers = showMarkers;
        this.muteSegments = muteSegments;
        this.threshold = threshold;
        this.showFullVideoLabel = showFullVideoLabel;
        this.markerColor = markerColor;
        this.categories = categories;
    }

    public final JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("enabled", this.enabled);
            json.put("autoSkip", this.autoSkip);
            json.put("showToast", this.showToast);
            json.put("showMarkers", this.showMarkers);
            json.put("muteSegments", this.muteSegments);
            json.put("threshold", this.threshold);
            json.put("showFullVideoLabel", this.showFullVideoLabel);
            json.put("markerColor", this.markerColor);
            JSONObject cats = new JSONObject();
            for (Map.Entry entry : (Iterable<Map.Entry>) this.categories.entrySet()) {
                cats.put((String) entry.getKey(), ((Boolean) entry.getValue()).booleanValue());
            }
            json.put("categories", cats);
            return json;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Missing keys take the plug-in's defaults: only the "sponsor" category on, a 5 s threshold.
     * Categories the app does not know are dropped and known ones missing from the JSON are off.
     */
    public static Binder fromJson(JSONObject json) {
        LinkedHashMap cats = new LinkedHashMap();
        JSONObject stored = json.optJSONObject("categories");
        for (Object item : SponsorBlockPlugin.categories) {
            String key = (String) ((SaveResult) item).first;
            boolean on = stored != null ? stored.optBoolean(key, false) : key.equals("sponsor");
            cats.put(key, Boolean.valueOf(on));
        }
        return new Binder(json.optBoolean("enabled", false), json.optBoolean("autoSkip", true), json.optBoolean("showToast", true),
                json.optBoolean("showMarkers", false), json.optBoolean("muteSegments", false), json.optInt("threshold", 5),
                json.optBoolean("showFullVideoLabel", false), json.optInt("markerColor", -1739917), cats);
    }
}
