/*
 * Plugin for the sponsor-block feature, holding a fixed list of segment categories, a per-instance
 * config and the segments already skipped. The constructor builds a default config from the
 * category list and reads a pending status string from a localized context. That context is
 * created lazily and cached, and getName and getDescription reuse it. loadConfig and saveConfig
 * round-trip the config as JSON under one shared preference key, and saveConfig also replaces the
 * config held in memory.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

public final class SponsorBlockPlugin extends Plugin {

    /**
     * Nine (key, string resource) pairs in display order; the constructor walks this list to seed
     * the enabled map, so an entry added here joins the default config as disabled.
     */
    public static final List categories;
    public Binder config;
    public int retryCount;
    public int unusedCount;
    public final ArrayList skippedCategories = new ArrayList();
    /**
     * Keeps segment ids in the order they were first added.
     */
    public final LinkedHashSet skippedSegmentIds = new LinkedHashSet();
    public static final Set actionTypes;
    public static final List apiUrls;
    public String statusText;

    static {
        new CodecFactory(4);
        actionTypes = AppContextHolder.setOf(new String[]{"poi", "full", "chapter"});
        apiUrls = CollectionUtils.listOf(new String[]{"http://bsbsb.top/api", "http://bsbsb.xyz/api", "http://154.222.28.109/api"});
        SaveResult sponsor = new SaveResult("sponsor", Integer.valueOf(R.string.sponsor_category_sponsor));
        SaveResult intro = new SaveResult("intro", Integer.valueOf(R.string.sponsor_category_intro));
        SaveResult outro = new SaveResult("outro", Integer.valueOf(R.string.sponsor_category_outro));
        SaveResult interaction = new SaveResult("interaction", Integer.valueOf(R.string.sponsor_category_interaction));
        SaveResult selfPromo = new SaveResult("selfpromo", Integer.valueOf(R.string.sponsor_category_selfpromo));
        SaveResult musicOfftopic = new SaveResult("music_offtopic", Integer.valueOf(R.string.sponsor_category_music_offtopic));
        SaveResult preview = new SaveResult("preview", Integer.valueOf(R.string.sponsor_category_preview));
        SaveResult highlight = new SaveResult("poi_highlight", Integer.valueOf(R.string.sponsor_category_highlight));
        SaveResult filler = new SaveResult("filler", Integer.valueOf(R.string.sponsor_category_filler));
        categories = CollectionUtils.listOf(new SaveResult[]{sponsor, intro, outro, interaction, selfPromo, musicOfftopic, preview, highlight, filler});
    }

    public final void addSegmentId(String str) {
        UtilsKt.checkParameterIsNotNull("segmentId", str);
        // A duplicate id is ignored by the set, so adding the same id twice records it only once.
        this.skippedSegmentIds.add(str);
    }

    public final void loadConfig(SharedPreferences sharedPreferences) {
        // Null when the key was never written, which leaves the config from the constructor or an
        // earlier save in place.
        String string = sharedPreferences.getString("plugin_config_sponsor_block", null);
        if (string != null) {
            try {
                // Reads the same key that saveConfig writes with binder.toJson().
                this.config = Binder.fromJson(new JSONObject(string));
            } catch (Exception e) {
                // Keep the current config when the stored one cannot be parsed
            }
        }
    }

    public final void saveConfig(SharedPreferences sharedPreferences, Binder binder) {
        UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences);
        UtilsKt.checkParameterIsNotNull("cfg", binder);
        // The in-memory config changes first, so it already matches binder while apply() writes to
        // storage in the background.
        this.config = binder;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("plugin_config_sponsor_block", binder.toJson().toString()).apply();
    }

    public SponsorBlockPlugin() {
        List<SaveResult> list = categories;
        LinkedHashMap linkedHashMap = new LinkedHashMap();
        // Only the "sponsor" category is enabled by default
        for (SaveResult saveResult : list) {
            String key = (String) saveResult.first;
            // For example "sponsor" maps to true and "intro", "filler" and the others to false;
            // iteration follows the order of categories.
            linkedHashMap.put(key, Boolean.valueOf(UtilsKt.areEqual(key, "sponsor")));
        }
        this.config = new Binder(false, true, true, false, false, 5, false, -1739917, linkedHashMap);
        Context localizedContext = AppContextHolder.localContext;
        // The localized context is built once from the application context and cached in
        // AppContextHolder for every later lookup.
        if (localizedContext == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                // With no application context there is nothing to localize from, so construction
                // stops here instead of going on with a null context.
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            localizedContext = LocaleUtils2.wrapContext(appContext);
            AppContextHolder.localContext = localizedContext;
        }
        // statusText starts out as the pending status string.
        this.statusText = localizedContext.getString(R.string.plugin_sb_status_pending);
    }

    @Override
    public final String getDescription() {
        // Same lazy lookup as in the constructor: whichever call runs first creates and caches the
        // context.
        Context localizedContext = AppContextHolder.localContext;
        if (localizedContext == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            localizedContext = LocaleUtils2.wrapContext(appContext);
            AppContextHolder.localContext = localizedContext;
        }
        return localizedContext.getString(R.string.plugin_sb_description);
    }

    @Override
    public final String getId() {
        // Fixed identifier, unlike the name and description, which come from localized resources.
        return "sponsor_block";
    }

    @Override
    public final String getName() {
        Context localizedContext = AppContextHolder.localContext;
        if (localizedContext == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context appContext = AppContextHolder.appContext;
            if (appContext == null) {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            localizedContext = LocaleUtils2.wrapContext(appContext);
            AppContextHolder.localContext = localizedContext;
        }
        return localizedContext.getString(R.string.plugin_sb_name);
    }

    @Override
    public final String getVersion() {
        return "2.0.0";
    }
}
