/*
 * A plugin that keeps an ordered, persisted list of RegionEntry records, each with a name, base
 * URL, area and enabled flag, inside a PluginConfig. It also builds signed play-URL requests
 * against an entry's base URL. Each mutator normalizes the name and URL, finds the entry by the
 * name-and-URL pair, and changes the list in place. After a real change it writes the whole config
 * back as JSON through saveConfig. loadConfig should run before the mutators so they work on the
 * stored list rather than the default one.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONObject;

public final class RegionUnlockPlugin extends Plugin {

    @Override
    public final String getId() {
        return "region_unlock";
    }

    @Override
    public final String getName() {
        // Locale-aware context is created lazily from the application context
        Context context = AppContextHolder.localContext;
        // The locale-wrapped context is created on first use and cached in AppContextHolder, so
        // later name or description lookups reuse it.
        if (context == null) {
            Context appCtx = AppContextHolder.appContext;
            context = LocaleUtils2.wrapContext(appCtx);
            AppContextHolder.localContext = context;
        }
        return context.getString(R.string.plugin_region_unlock_name);
    }

    @Override
    public final String getVersion() {
        return "1.0.0";
    }

    @Override
    public final String getDescription() {
        Context context = AppContextHolder.localContext;
        if (context == null) {
            Context appCtx = AppContextHolder.appContext;
            context = LocaleUtils2.wrapContext(appCtx);
            AppContextHolder.localContext = context;
        }
        return context.getString(R.string.plugin_region_unlock_description);
    }

    /**
     * The preferences key under which the whole config is stored as a single JSON string.
     */
    private static final String KEY_CONFIG = "plugin_config_region_unlock";

    /**
     * This default, with an empty region list, stays in use until loadConfig finds a stored value.
     */
    public PluginConfig config = new PluginConfig(5, new ArrayList<>(), true);
    public volatile long lastSyncTime;
    public volatile int selectedIndex = -1;

    /**
     * Combines fixed player parameters with the episode and quality, an optional access key and
     * area, the app key and a timestamp. It then signs the sorted set. For example, episodeId 123
     * and quality 80 become ep_id=123 and qn=80.
     */
    public static String buildPlayUrl(RegionEntry entry, long episodeId, int quality, String accessKey) {
        String episode = String.valueOf(episodeId);
        SaveResult episodePair = new SaveResult("ep_id", episode);
        String qualityValue = String.valueOf(quality);
        Map map = MapUtils.mapOfPairs(episodePair, new SaveResult("qn", qualityValue), new SaveResult("fnval", "4048"), new SaveResult("fnver", "0"), new SaveResult("fourk", "1"),
                new SaveResult("platform", "android"), new SaveResult("mobi_app", "android_tv_yst"), new SaveResult("build", "102801"));
        // A null or empty access key is left out rather than sent blank.
        if (accessKey != null && accessKey.length() != 0) {
            map.put("access_key", accessKey);
        }
        // An entry with an empty area sends no area parameter.
        if (entry.area.length() > 0) {
            map.put("area", entry.area);
        }
        LinkedHashMap signedParams = new LinkedHashMap<>(map);
        signedParams.put("appkey", ApiSigner.decode(ApiSigner.appKey));
        // The timestamp is in whole seconds, so 1000123 ms becomes 1000.
        signedParams.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        // The signature covers the sorted parameters joined with '&' followed by the decoded secret
        signedParams.put("sign", ApiSigner.digest(CollectionsKt.joinToString(CollectionsKt.sorted(signedParams.keySet()), "&", null, new QueryFunction(5, signedParams), 30) + ApiSigner.decode(ApiSigner.appSecret)));
        String sign = (String) signedParams.get("sign");
        // A missing sign would otherwise be appended as null; an empty string is sent instead.
        if (sign == null) {
            sign = "";
        }
        // Sorting by key puts the query in the same order the signature was computed over. The
        // sign entry is left out here so it can be appended after everything else.
        TreeMap sortedParams = new TreeMap<>(signedParams);
        LinkedHashMap queryParams = new LinkedHashMap<>();
        for (Map.Entry param : (Set<Map.Entry>) sortedParams.entrySet()) {
            if (!UtilsKt.areEqual((String) param.getKey(), "sign")) {
                queryParams.put(param.getKey(), param.getValue());
            }
        }
        // The endpoint path is joined directly onto the entry's base URL as plain text.
        Uri.Builder builder = Uri.parse(entry.baseUrl.concat("/pgc/player/api/playurl")).buildUpon();
        for (Map.Entry param : (Set<Map.Entry>) queryParams.entrySet()) {
            builder.appendQueryParameter((String) param.getKey(), (String) param.getValue());
        }
        // The signature is always appended last
        builder.appendQueryParameter("sign", sign);
        return builder.build().toString();
    }

    public final void loadConfig(SharedPreferences sharedPreferences) {
        String string = sharedPreferences.getString(KEY_CONFIG, null);
        // When nothing is stored, the current config is kept.
        if (string != null) {
            try {
                // Malformed JSON or any parse failure is ignored, which leaves the previous config
                // in place.
                this.config = PluginConfig.fromJson(new JSONObject(string));
            } catch (Exception e) {
            }
        }
    }

    public final void saveConfig(SharedPreferences sharedPreferences, PluginConfig pluginConfig) {
        // The in-memory config is replaced before the asynchronous apply, so readers see the new
        // value at once, even before the write reaches disk.
        this.config = pluginConfig;
        sharedPreferences.edit().putString(KEY_CONFIG, pluginConfig.toJson().toString()).apply();
    }

    /**
     * Returns null on success, or one of the codes "empty_name", "invalid_url" or "duplicate". A
     * new entry is appended at the end, already enabled.
     */
    public final String addEntry(SharedPreferences sharedPreferences, String rawName, String rawBaseUrl, String area) {
        String key = "name";
        String name = DrawableUtils.sanitizeName(rawName, key, rawName);
        String baseUrl = CommonUtils.stripUrlParams(rawBaseUrl);
        if (name.length() == 0) {
            return "empty_name";
        }
        if (baseUrl.length() == 0) {
            return "invalid_url";
        }
        Iterable<RegionEntry> iterable = this.config.regions;
        boolean unique = true;
        for (RegionEntry regionEntry : iterable) {
            // Two entries are duplicates only when both the name and the base URL match. The same
            // name with a different URL is allowed.
            if (UtilsKt.areEqual(regionEntry.name, name) && regionEntry.baseUrl.equals(baseUrl)) {
                unique = false;
                break;
            }
        }
        if (!unique) {
            return "duplicate";
        }
        this.config.regions.add(new RegionEntry(name, baseUrl, area, true));
        saveConfig(sharedPreferences, this.config);
        return null;
    }

    public final void removeEntry(SharedPreferences sharedPreferences, String rawName, String rawBaseUrl) {
        String key = "name";
        String name = DrawableUtils.sanitizeName(rawName, key, rawName);
        String baseUrl = CommonUtils.stripUrlParams(rawBaseUrl);
        boolean removed = CollectionUtilsKt.removeAllMatching(this.config.regions, new PairMatcher(1, name, baseUrl));
        // The config is saved only when at least one entry matched and was removed, so a miss
        // writes nothing.
        if (removed) {
            saveConfig(sharedPreferences, this.config);
        }
    }

    public final void setEntryEnabled(SharedPreferences sharedPreferences, String rawName, String rawBaseUrl, boolean enabled) {
        String key = "name";
        String name = DrawableUtils.sanitizeName(rawName, key, rawName);
        String baseUrl = CommonUtils.stripUrlParams(rawBaseUrl);
        ArrayList regions = this.config.regions;
        int index = -1;
        for (int i = 0; i < regions.size(); i++) {
            RegionEntry entry = (RegionEntry) regions.get(i);
            if (UtilsKt.areEqual(entry.name, name) && entry.baseUrl.equals(baseUrl)) {
                index = i;
                break;
            }
        }
        // The config is written only when the entry exists and its flag actually changes. Setting
        // true on an already enabled entry does nothing.
        if (index >= 0 && ((RegionEntry) this.config.regions.get(index)).enabled != enabled) {
            this.config.regions.set(index, RegionEntry.copy((RegionEntry) this.config.regions.get(index), null, null, null, enabled, 7));
            saveConfig(sharedPreferences, this.config);
        }
    }

    /**
     * Names are trimmed here, while addEntry and removeEntry use sanitizeName. Besides the
     * addEntry codes, this can return "not_found" when the old name-and-URL pair is absent.
     */
    public final String renameEntry(SharedPreferences sharedPreferences, String oldName, String oldBaseUrl, String newName, String newBaseUrl, String newArea) {
        String oldTrimmedName = StringUtils2.trim(oldName).toString();
        String oldUrl = CommonUtils.stripUrlParams(oldBaseUrl);
        String name = StringUtils2.trim(newName).toString();
        String baseUrl = CommonUtils.stripUrlParams(newBaseUrl);
        if (name.length() == 0) {
            return "empty_name";
        }
        if (baseUrl.length() == 0) {
            return "invalid_url";
        }
        ArrayList regions = this.config.regions;
        int index = -1;
        for (int i = 0; i < regions.size(); i++) {
            RegionEntry entry = (RegionEntry) regions.get(i);
            if (UtilsKt.areEqual(entry.name, oldTrimmedName) && entry.baseUrl.equals(oldUrl)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return "not_found";
        }
        ArrayList currentRegions = this.config.regions;
        int existingIndex = -1;
        for (int i = 0; i < currentRegions.size(); i++) {
            RegionEntry entry = (RegionEntry) currentRegions.get(i);
            if (UtilsKt.areEqual(entry.name, name) && entry.baseUrl.equals(baseUrl)) {
                existingIndex = i;
                break;
            }
        }
        // A match at the entry's own index is allowed, so saving an unchanged pair works. For
        // example, if entry 2 is renamed to the pair held by entry 0, the result is "duplicate".
        if (existingIndex >= 0 && existingIndex != index) {
            return "duplicate";
        }
        // The replacement goes into the same index, so the list order is kept.
        this.config.regions.set(index, RegionEntry.copy((RegionEntry) this.config.regions.get(index), name, baseUrl, newArea, false, 8));
        saveConfig(sharedPreferences, this.config);
        return null;
    }

    public final void moveEntry(SharedPreferences sharedPreferences, String rawName, String rawBaseUrl, int direction) {
        // Only the sign of direction matters: a negative value moves the entry up one place and a
        // positive value moves it down one. Zero returns before any lookup.
        if (direction == 0) {
            return;
        }
        String name = StringUtils2.trim(rawName).toString();
        String baseUrl = CommonUtils.stripUrlParams(rawBaseUrl);
        ArrayList regions = this.config.regions;
        int index = -1;
        for (int i = 0; i < regions.size(); i++) {
            RegionEntry entry = (RegionEntry) regions.get(i);
            if (UtilsKt.areEqual(entry.name, name) && entry.baseUrl.equals(baseUrl)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        int target = direction < 0 ? index - 1 : index + 1;
        // At either end nothing changes. Moving index 0 up gives a target of -1, so there is no
        // swap and no write.
        if (target >= 0 && target < this.config.regions.size()) {
            RegionEntry regionEntry = (RegionEntry) this.config.regions.get(index);
            ArrayList swapList = this.config.regions;
            Object other = swapList.get(target);
            swapList.set(index, other);
            this.config.regions.set(target, regionEntry);
            saveConfig(sharedPreferences, this.config);
        }
    }
}
