/*
 * Keeps a list of named URL endpoints for a plugin and stores it in SharedPreferences as JSON. The
 * instance initializer seeds three enabled defaults, and loadConfig may replace them with the
 * stored copy. Every mutator edits config.endpoints in place and then writes the whole config
 * through saveConfig. An endpoint is identified by its trimmed name together with its normalized
 * base URL, so lookups, duplicate checks and removal all compare both.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvetix.bt.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class BlanaPlugin extends Plugin {

	public EndpointConfig config;

	@Override
	public String getId() {
		return "blana";
	}

	@Override
	public String getName() {
		return "BLana";
	}

	@Override
	public String getVersion() {
		return "1.0.0";
	}

	@Override
	public String getDescription() {
		// Builds the localized context once from the application context and caches it in
		// AppContextHolder.localContext; throws through throwUninitialized if the application
		// context was never set.
		Context context = AppContextHolder.localContext;
		if (context == null) {
			Locale locale = LocaleUtils2.CHINESE_LOCALE;
			Context appCtx = AppContextHolder.appContext;
			if (appCtx == null) {
				UtilsKt.throwUninitialized("appCtx");
				throw null;
			}
			context = LocaleUtils2.wrapContext(appCtx);
			AppContextHolder.localContext = context;
		}
		String f = context.getString(R.string.plugin_blana_description);
		UtilsKt.checkNotNullParam("getString(...)", f);
		return f;
	}

	{
		BLanaEndpoint endpoint8090 = new BLanaEndpoint("8090", "https://www.8090g.cn/jiexi/?url=", true);
		BLanaEndpoint endpointPangu = new BLanaEndpoint(AppContextHolder.getString2(R.string.plugin_blana_endpoint_pangu), "https://www.pangujiexi.com/jiexi/?url=", true);
		BLanaEndpoint endpointFast = new BLanaEndpoint(AppContextHolder.getString2(R.string.plugin_blana_endpoint_fast), "https://jx.2s0.cn/player/?url=", true);
		ArrayList f = UtilsKt.arrayListOf(new BLanaEndpoint[]{endpoint8090, endpointPangu, endpointFast});
		// These defaults exist from construction, so a plugin with no stored config still has
		// three enabled endpoints.
		config = new EndpointConfig(8, f, true);
	}

	public void loadConfig(SharedPreferences prefs) {
		String configStr = prefs.getString("plugin_config_blana", null);
		// With no stored value, the current config, the defaults, stays in place.
		if (configStr == null) return;
		// Unparseable JSON or a failing fromJson leaves the current config unchanged and reports
		// nothing.
		try {
			JSONObject json = new JSONObject(configStr);
			config = EndpointConfig.fromJson(json);
		} catch (Exception ignored) {
		}
	}

	public void saveConfig(SharedPreferences prefs, EndpointConfig config) {
		UtilsKt.checkParameterIsNotNull("prefs", prefs);
		UtilsKt.checkParameterIsNotNull("cfg", config);
		this.config = config;
		// The in-memory config is replaced before the write, and apply performs the write
		// asynchronously.
		prefs.edit().putString("plugin_config_blana", config.toJson().toString()).apply();
	}

	public void addEndpoint(SharedPreferences prefs, String name, String baseUrl) {
		UtilsKt.checkParameterIsNotNull("name", name);
		UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
		String n = StringUtils2.trim(name).toString();
		String b = ActionDispatcher.normalizeUrl(baseUrl);
		// A blank name, or a URL that normalizes to empty, is dropped without notice.
		if (n.length() == 0 || b.length() == 0) return;
		ArrayList endpoints = config.endpoints;
		for (int i = 0; i < endpoints.size(); i++) {
			BLanaEndpoint e = (BLanaEndpoint) endpoints.get(i);
			// An exact match on both name and URL makes the call a no-op; the same name with a
			// different URL is appended at the end as a separate enabled endpoint.
			if (UtilsKt.areEqual(e.name, n) && UtilsKt.areEqual(e.baseUrl, b)) return;
		}
		config.endpoints.add(new BLanaEndpoint(n, b, true));
		saveConfig(prefs, config);
	}

	public void setEndpointEnabled(SharedPreferences prefs, String name, String baseUrl, boolean enabled) {
		UtilsKt.checkParameterIsNotNull("name", name);
		UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
		String n = StringUtils2.trim(name).toString();
		String b = ActionDispatcher.normalizeUrl(baseUrl);
		ArrayList<BLanaEndpoint> endpoints = config.endpoints;
		int idx = -1;
		for (int i = 0; i < endpoints.size(); i++) {
			BLanaEndpoint e = endpoints.get(i);
			if (UtilsKt.areEqual(e.name, n) && UtilsKt.areEqual(e.baseUrl, b)) {
				idx = i;
				break;
			}
		}
		if (idx < 0) return;
		BLanaEndpoint ep = (BLanaEndpoint) config.endpoints.get(idx);
		// Skips an unchanged flag to avoid rewriting preferences; only the first matching endpoint
		// is changed.
		if (ep.enabled == enabled) return;
		// The entry is replaced by the result of BLanaEndpoint.copy, which carries the new flag,
		// instead of being changed in place.
		config.endpoints.set(idx, BLanaEndpoint.copy(ep, null, null, enabled, 3));
		saveConfig(prefs, config);
	}

	public void moveEndpoint(SharedPreferences prefs, String name, String baseUrl, int direction) {
		UtilsKt.checkParameterIsNotNull("name", name);
		UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
		if (direction == 0) return;
		String n = StringUtils2.trim(name).toString();
		String b = ActionDispatcher.normalizeUrl(baseUrl);
		ArrayList<BLanaEndpoint> endpoints = config.endpoints;
		int idx = -1;
		for (int i = 0; i < endpoints.size(); i++) {
			final BLanaEndpoint e = endpoints.get(i);
			if (UtilsKt.areEqual(e.name, n) && UtilsKt.areEqual(e.baseUrl, b)) {
				idx = i;
				break;
			}
		}
		if (idx < 0) return;
		// Only the sign of direction counts: with [A, B, C], moving B by -5 targets index 0 and
		// gives [B, A, C]; moving A by -1 targets -1 and returns with no change.
		int targetIdx = direction < 0 ? idx - 1 : idx + 1;
		if (targetIdx < 0 || targetIdx >= config.endpoints.size()) return;
		BLanaEndpoint current = (BLanaEndpoint) config.endpoints.get(idx);
		List list = config.endpoints;
		config.endpoints.set(idx, list.get(targetIdx));
		config.endpoints.set(targetIdx, current);
		saveConfig(prefs, config);
	}

	public void removeEndpoint(SharedPreferences prefs, String name, String baseUrl) {
		UtilsKt.checkParameterIsNotNull("name", name);
		UtilsKt.checkParameterIsNotNull("baseUrl", baseUrl);
		String n = StringUtils2.trim(name).toString();
		String b = ActionDispatcher.normalizeUrl(baseUrl);
		// Preferences are written only when removeAllMatching reports that at least one entry was
		// removed.
		if (CollectionUtilsKt.removeAllMatching(config.endpoints, new PairMatcher(0, n, b))) {
			saveConfig(prefs, config);
		}
	}
}
