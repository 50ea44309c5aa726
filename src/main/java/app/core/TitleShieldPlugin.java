/*
 * Holds the title shield plugin's keyword and regex lists in a config, along with precompiled
 * pattern lists for home items, home tags and articles. loadConfig and saveConfig both replace the
 * config and then call rebuildFilters. rebuildFilters compiles the home, home tag and article
 * regex lists into three volatile fields, which other threads can read without locking. Keyword
 * lists stay in the config as plain strings. The config is stored as JSON under one
 * SharedPreferences key, and name and description come from string resources through the shared
 * cached localized context.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class TitleShieldPlugin extends Plugin {
    /**
     * These built-in keywords and patterns are used only when no configuration has been stored
     * yet.
     */
    public static final List keywords = UtilsKt.listOfArgs(new String[]{"外卖", "闪购", "密令", "神券", "薅羊毛", "Bug价", "1分钱"});
    public static final List regexes = UtilsKt.listOfArgs(new String[]{"\\d+-\\d+.*发放", "\\d+-\\d+.*快领"});
    /**
     * Placeholder config until loadConfig or saveConfig runs; the filter fields stay empty until
     * rebuildFilters is called.
     */
    public TitleShieldConfig config = new TitleShieldConfig(null, null, 63);
    /**
     * Volatile because rebuildFilters replaces each list whole, and the new reference must become
     * visible to threads that read it without a lock.
     */
    public volatile Object homeFilters;
    public volatile Object homeRegexFilters;
    public volatile Object articleFilters;

    public TitleShieldPlugin() {
        EmptyList list = EmptyList.INSTANCE;
        this.homeFilters = list;
        this.homeRegexFilters = list;
        this.articleFilters = list;
    }

    @Override // app.core.Plugin
    public final String getName() {
        Context context = AppContextHolder.localContext;
        // Same lazy creation and caching of the localized context as getDescription; throws if the
        // application context is unset.
        if (context == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context context2 = AppContextHolder.appContext;
            if (context2 != null) {
                context = LocaleUtils2.wrapContext(context2);
                AppContextHolder.localContext = context;
            } else {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
        }
        String string = context.getString(R.string.plugin_title_shield_name);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override // app.core.Plugin
    public final String getDescription() {
        Context context = AppContextHolder.localContext;
        if (context == null) {
            Locale locale = LocaleUtils2.CHINESE_LOCALE;
            Context context2 = AppContextHolder.appContext;
            if (context2 != null) {
                context = LocaleUtils2.wrapContext(context2);
                AppContextHolder.localContext = context;
            } else {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
        }
        String string = context.getString(R.string.plugin_title_shield_description);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override // app.core.Plugin
    public final String getVersion() {
        return "1.0.0";
    }

    @Override // app.core.Plugin
    public final String getId() {
        return "title_shield";
    }

    public final void loadConfig(SharedPreferences sharedPreferences) {
        String string = sharedPreferences.getString("plugin_config_title_shield", null);
        if (string == null) {
            // On first run the config comes from the built-in lists and is compiled at once.
            this.config = new TitleShieldConfig(CollectionsKt.toArrayList(keywords), CollectionsKt.toArrayList(regexes), 15);
            rebuildFilters();
            return;
        }
        // Any failure while parsing leaves the previous config in place; rebuildFilters still runs
        // afterwards on whichever config is current.
        try {
            JSONObject jSONObject = new JSONObject(string);
            // optJSONArray returns null for an absent key or a non-array value. The six lists are
            // passed on in this order: home keywords, home regex, home tag keywords, home tag
            // regex, article keywords, article regex.
            ArrayList stringList = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("homeKeywords"));
            ArrayList stringList2 = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("homeRegex"));
            ArrayList stringList3 = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("homeTagKeywords"));
            ArrayList stringList4 = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("homeTagRegex"));
            ArrayList stringList5 = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("articleKeywords"));
            ArrayList stringList6 = (ArrayList) ActionDispatcher.toStringList(jSONObject.optJSONArray("articleRegex"));
            this.config = new TitleShieldConfig(stringList, stringList2, stringList3, stringList4, stringList5, stringList6);
        } catch (Exception unused) {
        }
        rebuildFilters();
    }

    // Compiles the configured patterns; patterns that fail to compile are skipped.
    public final void rebuildFilters() {
        // Each pattern is compiled inside a try, so any Throwable becomes an ErrorResult and that
        // pattern is dropped while the others carry on. Survivors keep their original order; for
        // example, if the second of two patterns fails to compile, the new list holds only the
        // first.
        ArrayList homeRegex = this.config.homeRegex;
        ArrayList arrayList = new ArrayList();
        int size = homeRegex.size();
        int index = 0;
        int homeIndex = 0;
        while (true) {
            Object compiled = null;
            if (homeIndex >= size) {
                break;
            }
            Object next = homeRegex.get(homeIndex);
            homeIndex++;
            String pattern = (String) next;
            Object result;
            try {
                result = new RegexPattern(pattern);
            } catch (Throwable throwable) {
                result = new ErrorResult(throwable);
            }
            if (!(result instanceof ErrorResult)) {
                compiled = result;
            }
            RegexPattern regexPattern = (RegexPattern) compiled;
            if (regexPattern != null) {
                arrayList.add(regexPattern);
            }
        }
        // The field is assigned only after the list is fully built, so readers never see a partly
        // filled list.
        this.homeFilters = arrayList;
        // Home tag patterns go into homeRegexFilters, not homeFilters.
        ArrayList homeTagRegex = this.config.homeTagRegex;
        ArrayList arrayList2 = new ArrayList();
        int size2 = homeTagRegex.size();
        // index was set to zero before the first loop and is used only here.
        while (index < size2) {
            Object next2 = homeTagRegex.get(index);
            index++;
            String pattern = (String) next2;
            Object result;
            try {
                result = new RegexPattern(pattern);
            } catch (Throwable throwable) {
                result = new ErrorResult(throwable);
            }
            if (result instanceof ErrorResult) {
                result = null;
            }
            RegexPattern regexPattern = (RegexPattern) result;
            if (regexPattern != null) {
                arrayList2.add(regexPattern);
            }
        }
        this.homeRegexFilters = arrayList2;
        // Article patterns are compiled the same way into articleFilters.
        Iterable articleRegex = this.config.articleRegex;
        ArrayList arrayList3 = new ArrayList();
        for (String pattern : (Iterable<String>) articleRegex) {
            Object result;
            try {
                result = new RegexPattern(pattern);
            } catch (Throwable throwable) {
                result = new ErrorResult(throwable);
            }
            if (result instanceof ErrorResult) {
                result = null;
            }
            RegexPattern regexPattern = (RegexPattern) result;
            if (regexPattern != null) {
                arrayList3.add(regexPattern);
            }
        }
        this.articleFilters = arrayList3;
    }

    public final void saveConfig(SharedPreferences sharedPreferences, TitleShieldConfig titleShieldConfig) {
        UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences);
        UtilsKt.checkParameterIsNotNull("cfg", titleShieldConfig);
        // Filters are rebuilt before persisting, so the in-memory plugin reflects the new config
        // even while apply() writes asynchronously.
        this.config = titleShieldConfig;
        rebuildFilters();
        sharedPreferences.edit().putString("plugin_config_title_shield", titleShieldConfig.toJson().toString()).apply();
    }
}
