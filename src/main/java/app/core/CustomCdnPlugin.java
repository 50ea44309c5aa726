/*
 * Supplies the custom CDN plugin: a fixed id and version, a localized name and description, and a
 * CDN configuration kept in memory and in SharedPreferences. Name and description read string
 * resources through a context that is built once from the application context and then cached in
 * AppContextHolder.localContext. The config field holds defaults until loadConfig parses a valid
 * stored JSON value, or until saveConfig replaces it and writes it back under the same key.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.R;

import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class CustomCdnPlugin extends Plugin {
    /**
     * These defaults stay in effect when nothing is stored or the stored value fails to parse.
     */
    public CdnConfig config = new CdnConfig("", false, false, false, -1, -1, true, EmptySet.INSTANCE, EmptyList.INSTANCE);

    @Override
    public final String getName() {
        Context context = AppContextHolder.localContext;
        // The localized context is created on first use and cached for later calls; if the
        // application context is also unset, the method throws instead of returning.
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
        String string = context.getString(R.string.plugin_custom_cdn_name);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override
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
        String string = context.getString(R.string.plugin_custom_cdn_description);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override
    public final String getVersion() {
        return "1.0.0";
    }

    @Override
    public final String getId() {
        return "custom_cdn";
    }

    public final void loadConfig(SharedPreferences sharedPreferences) {
        String string = sharedPreferences.getString("plugin_config_custom_cdn", null);
        // A missing key, malformed JSON or a parse failure all leave the current config unchanged,
        // and no error reaches the caller.
        if (string != null) {
            try {
                this.config = BiliUtil.parseCdnConfig(new JSONObject(string));
            } catch (Exception unused) {
            }
        }
    }

    public final void saveConfig(SharedPreferences sharedPreferences, CdnConfig cdnConfig) {
        UtilsKt.checkParameterIsNotNull("prefs", sharedPreferences);
        this.config = cdnConfig;
        // The in-memory config changes first; apply() writes the preference asynchronously, so the
        // stored copy may lag briefly.
        sharedPreferences.edit().putString("plugin_config_custom_cdn", cdnConfig.toJson().toString()).apply();
    }
}
