/*
 * Decides whether a comment should be hidden, based on its text and a user id, using two rule
 * sources: locally configured partial keywords, exact keywords and regexes, and rules fetched from
 * a remote user filter endpoint. loadConfig and saveConfig set the local config and then call
 * rebuildCompiled, which keeps compiledRules in step with the configured patterns.
 * refreshCloudRules downloads the cloud rules, sorts them by type into keyword, regex and
 * user-hash collections, and swaps those into volatile fields. shouldBlock reads these fields on
 * every call. It checks local rules first, and checks cloud rules only when cloud sync is enabled.
 * After a config save or a successful cloud refresh, the optional listener is asked to refresh.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvetix.bt.R;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DanmakuBlockPlugin extends Plugin {

    /**
     * Two built-in partial keywords, used as the whole config when no saved config exists.
     */
    public static final List DEFAULT_KEYWORDS = UtilsKt.listOfArgs(new String[]{"前排", "省流"});

    /**
     * Current local settings; replaced as a whole by loadConfig and saveConfig, each of which then
     * calls rebuildCompiled.
     */
    public DanmakuBlockConfig config;

    /**
     * RegexPattern list compiled from config.regexPatterns; patterns that fail to compile are left
     * out here and reported in compileErrors instead.
     */
    public volatile Object compiledRules;

    /**
     * One "pattern: message" string for each configured regex that failed to compile in the last
     * rebuild.
     */
    public Object compileErrors;

    /**
     * Cloud keyword rules, already lowercased with Locale.ROOT so that shouldBlock only has to
     * lowercase the content.
     */
    public volatile Object cloudKeywords;

    /**
     * Cloud regex rules that compiled, in the same order as their raw texts in cloudRegexSources.
     */
    public volatile Object cloudRegexes;

    /**
     * Set of lowercase hex user hashes, each padded to 8 characters; being a set, duplicate cloud
     * user rules collapse to one entry.
     */
    public volatile Object cloudMids;

    /**
     * Raw rule texts for cloudKeywords, index for index.
     */
    public volatile Object cloudKeywordSources;

    /**
     * Raw rule texts for cloudRegexes, index for index.
     */
    public volatile Object cloudRegexSources;

    /**
     * Raw rule texts of the accepted user rules. Because this is a list, duplicates are kept here
     * even when cloudMids holds them once.
     */
    public volatile Object cloudMidSources;

    /**
     * Time at which the last successful refresh began; 0 means no refresh has succeeded yet, so
     * the next call is never throttled.
     */
    public volatile long lastRefreshMillis = 0;

    /**
     * Null until the first refresh attempt gets past the throttle check; after that it records
     * whether that attempt succeeded.
     */
    public volatile Boolean cloudRefreshOk;

    /**
     * Optional callback notified after a config save or a successful cloud refresh; any exception
     * it throws is swallowed.
     */
    public PlayerCommand listener;

    /**
     * Starts every rule collection empty, so shouldBlock and getCloudRuleCount work before any
     * config load or cloud refresh. cloudMids gets an empty Set because readers cast it to Set.
     */
    public DanmakuBlockPlugin() {
        this.config = new DanmakuBlockConfig(63, null);
        List empty = EmptyList.INSTANCE;
        this.compiledRules = empty;
        this.compileErrors = empty;
        this.cloudKeywords = empty;
        this.cloudRegexes = empty;
        this.cloudMids = EmptySet.INSTANCE;
        this.cloudKeywordSources = empty;
        this.cloudRegexSources = empty;
        this.cloudMidSources = empty;
    }

    @Override
    public final String getId() {
        return "danmaku_block";
    }

    @Override
    public final String getName() {
        // The localized context is built lazily from appContext and cached in AppContextHolder, so
        // later calls here and in getDescription reuse it. If appContext is not set yet, this
        // throws.
        Context context = AppContextHolder.localContext;
        if (context == null) {
            Locale chinese = LocaleUtils2.CHINESE_LOCALE;
            Context appCtx = AppContextHolder.appContext;
            if (appCtx == null) {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            context = LocaleUtils2.wrapContext(appCtx);
            AppContextHolder.localContext = context;
        }
        String string = context.getString(R.string.plugin_danmaku_block_name);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override
    public final String getDescription() {
        // Uses the same lazy context setup as getName, so whichever of the two runs first fills
        // the shared cache.
        Context context = AppContextHolder.localContext;
        if (context == null) {
            Locale chinese = LocaleUtils2.CHINESE_LOCALE;
            Context appCtx = AppContextHolder.appContext;
            if (appCtx == null) {
                UtilsKt.throwUninitialized("appCtx");
                throw null;
            }
            context = LocaleUtils2.wrapContext(appCtx);
            AppContextHolder.localContext = context;
        }
        String string = context.getString(R.string.plugin_danmaku_block_description);
        UtilsKt.checkNotNullParam("getString(...)", string);
        return string;
    }

    @Override
    public final String getVersion() {
        return "1.0.0";
    }

    /**
     * Total of cloud keywords, compiled cloud regexes and distinct user hashes. For example, 3
     * keywords, 2 regexes and the same numeric user given twice counts 3 + 2 + 1 = 6; rules that
     * were dropped or skipped are not counted.
     */
    public final int getCloudRuleCount() {
        int size2 = ((List) this.cloudKeywords).size();
        int size3 = ((List) this.cloudRegexes).size() + size2;
        Set set = (Set) this.cloudMids;
        return set.size() + size3;
    }

    public final void loadConfig(SharedPreferences prefs) {
        // When no config has been saved under this key, the two default keywords become the whole
        // config.
        String string = prefs.getString("plugin_config_danmaku_block", null);
        if (string == null) {
            this.config = new DanmakuBlockConfig(62, CollectionsKt.toArrayList(DEFAULT_KEYWORDS));
            rebuildCompiled();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(string);
            this.config = new DanmakuBlockConfig(
                    ActionDispatcher.toStringList(jsonObject.optJSONArray("partialKeywords")),
                    ActionDispatcher.toStringList(jsonObject.optJSONArray("exactKeywords")),
                    ActionDispatcher.toStringList(jsonObject.optJSONArray("regexPatterns")),
                    jsonObject.optBoolean("devOverlay", false),
                    jsonObject.optBoolean("renderStats", false),
                    jsonObject.optBoolean("cloudSyncEnabled", false)
            );
        } catch (Exception e) {
            // Ignore parsing errors, keep the current config
        }
        // Runs even when parsing fails, so compiledRules still reflects whichever config is now in
        // place.
        rebuildCompiled();
    }

    /**
     * Builds new lists and assigns them only at the end, so shouldBlock never iterates a list
     * while it is being filled.
     */
    public final void rebuildCompiled() {
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        Iterator it = this.config.regexPatterns.iterator();
        while (it.hasNext()) {
            String pattern = (String) it.next();
            try {
                arrayList.add(new RegexPattern(pattern));
            } catch (Exception e) {
                // Kept as text so a failed pattern can be reported without stopping the
                // compilation of the rest.
                arrayList2.add(pattern + ": " + e.getMessage());
            }
        }
        this.compiledRules = arrayList;
        this.compileErrors = arrayList2;
    }

    /**
     * Returns true only when new cloud rules were installed. It also returns false both when the
     * call is throttled and when the fetch fails; only the failure case sets cloudRefreshOk to
     * false.
     */
    public final boolean refreshCloudRules(boolean force) {
        List result;
        String sessdata;

        long enteredAt = System.currentTimeMillis();
        // Refreshes at most once every 300000 ms unless forced. For example, with the last refresh
        // at 1000 and now at 200000, the gap of 199000 is too short and the call returns false
        // without touching any state.
        if (force || this.lastRefreshMillis <= 0 || enteredAt - this.lastRefreshMillis >= 300000L) {
            BilibiliApi bilibiliApi = BilibiliApi.INSTANCE;
            List arrayList = EmptyList.INSTANCE;
            SharedPreferences activePrefs = AccountStore.getActivePrefs();
            if (activePrefs != null) {
                sessdata = activePrefs.getString("sessdata", null);
            } else {
                sessdata = null;
            }
            // A missing or empty session value is treated as not logged in and counts as a failed
            // refresh, without a network call.
            if (sessdata != null && sessdata.length() != 0) {
                try {
                    // Gives httpGet a limit of 10000. A null response, a non-zero code or any
                    // exception all set result to null, which the caller handles as failure.
                    String httpRes = BilibiliApi.httpGet(10000, "https://api.bilibili.com/x/dm/filter/user", HttpHeaders.build(true, false));
                    if (httpRes != null) {
                        JSONObject jsonObject = new JSONObject(httpRes);
                        int code = jsonObject.optInt("code", -1);
                        if (code != 0) {
                            String msg = jsonObject.optString("message");
                            Log.w("BilibiliApi", "getDanmakuFilterRules code=" + code + " msg=" + msg);
                            result = null;
                        } else {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                // Accepts the rule array under either "rule" or "rules". A
                                // response with code 0 but no data or no array yields an empty
                                // list, which counts as success and clears all cloud rules.
                                JSONArray ruleArr = data.optJSONArray("rule");
                                if (ruleArr == null) {
                                    ruleArr = data.optJSONArray("rules");
                                }
                                if (ruleArr != null) {
                                    int length = ruleArr.length();
                                    ArrayList arrayList2 = new ArrayList(length);

                                    int length2 = ruleArr.length();
                                    int dropped = 0;
                                    for (int i = 0; i < length2; i++) {
                                        JSONObject optJSONObject = ruleArr.optJSONObject(i);
                                        if (optJSONObject != null) {
                                            // Use filter, filter_content, or content
                                            String filterVal = optJSONObject.optString("filter", "");
                                            if (filterVal.length() == 0) {
                                                filterVal = optJSONObject.optString("filter_content", "");
                                            }
                                            if (filterVal.length() == 0) {
                                                filterVal = optJSONObject.optString("content", "");
                                            }

                                            UtilsKt.checkNotNullParam("ifEmpty(...)", filterVal);
                                            String filterTrimmed = StringUtils2.trim(filterVal).toString();
                                            // Rules whose filter text is blank after trimming are
                                            // counted and logged with at most 200 characters of
                                            // their raw JSON, and are not kept.
                                            if (filterTrimmed.length() == 0) {
                                                dropped++;
                                                String rawObj = optJSONObject.toString();
                                                UtilsKt.checkNotNullParam("toString(...)", rawObj);
                                                String rawTrimmed = StringUtils2.take(rawObj, 200);
                                                Log.w("BilibiliApi", "dm filter rule dropped (empty filter): raw=" + rawTrimmed);
                                            } else {
                                                long id = optJSONObject.optLong("id", 0L);
                                                // A missing "type" defaults to 0, which makes the
                                                // rule a keyword.
                                                arrayList2.add(new CloudRule(optJSONObject.optInt("type", 0), id, filterTrimmed));
                                            }
                                        }
                                    }
                                    Log.w("BilibiliApi", "getDanmakuFilterRules: server=" + ruleArr.length() + " parsed=" + arrayList2.size() + " droppedEmpty=" + dropped);
                                    result = arrayList2;
                                } else {
                                    result = arrayList;
                                }
                            } else {
                                result = arrayList;
                            }
                        }
                    } else {
                        result = null;
                    }
                } catch (Exception e) {
                    Log.e("BilibiliApi", "getDanmakuFilterRules error", e);
                    result = null;
                }
            } else {
                result = null;
            }

            // On failure, the previous cloud rules and lastRefreshMillis stay unchanged, so
            // shouldBlock keeps using the rules it already had.
            if (result == null) {
                this.cloudRefreshOk = Boolean.FALSE;
                Log.w("DanmakuBlockPlugin", "cloud refresh failed (network/auth)");
                return false;
            }

            List arrayList3 = new ArrayList();
            List arrayList4 = new ArrayList();
            List arrayList5 = new ArrayList();
            List arrayList6 = new ArrayList();
            LinkedHashSet linkedHashSet = new LinkedHashSet();
            List arrayList7 = new ArrayList();
            CRC32 crc32 = new CRC32();

            // Sorts each rule by type: 0 is a keyword, 1 a regex, 2 a user id or user hash. Any
            // other type is logged and skipped.
            for (CloudRule rule : (List<CloudRule>) result) {
                switch (rule.type) {
                    case 0:
                        String lower = rule.text.toLowerCase(Locale.ROOT);
                        UtilsKt.checkNotNullParam("toLowerCase(...)", lower);
                        arrayList3.add(lower);
                        arrayList4.add(rule.text);
                        break;
                    case 1:
                        // Type 1 text may be written as /body/flags. If that form cannot be parsed
                        // or compiled, the whole trimmed text is compiled as a plain pattern
                        // instead.
                        String pattern = StringUtils2.trim(rule.text).toString();
                        RegexPattern regex = null;
                        if (pattern.length() != 0) {
                            if (StringUtils3.startsWith(pattern, "/", false) && pattern.length() >= 2) {
                                // Scans back from the end for the closing slash and stops before
                                // index 0, so the opening slash is never taken as the closing one.
                                // A slash preceded by an odd number of backslashes counts as
                                // escaped. For example, in /a\/b/i the slash at index 5 has no
                                // backslash before it, so the body is a\/b and the flags are i.
                                int i2 = pattern.length() - 1;
                                Integer lastSlash = null;
                                while (i2 > 0) {
                                    if (pattern.charAt(i2) == '/') {
                                        int backslashCount = 0;
                                        int i3 = i2 - 1;
                                        while (i3 >= 0 && pattern.charAt(i3) == '\\') {
                                            backslashCount++;
                                            i3--;
                                        }
                                        if (backslashCount % 2 == 0) {
                                            lastSlash = i2;
                                            break;
                                        }
                                    }
                                    i2--;
                                }
                                // If every slash after the first is escaped, as in /a\/, lastSlash
                                // stays null and the fallback compiles the full text.
                                if (lastSlash != null && lastSlash > 0) {
                                    String patternBody = pattern.substring(1, lastSlash);
                                    UtilsKt.checkNotNullParam("substring(...)", patternBody);
                                    String flagStr = pattern.substring(lastSlash + 1);
                                    UtilsKt.checkNotNullParam("substring(...)", flagStr);

                                    LinkedHashSet options = new LinkedHashSet();
                                    int length3 = flagStr.length();
                                    // Only the flags i, m and s are mapped, to IGNORE_CASE,
                                    // MULTILINE and DOT_MATCHES_ALL; any other flag letter is
                                    // ignored.
                                    for (int i5 = 0; i5 < length3; i5++) {
                                        char c = flagStr.charAt(i5);
                                        if (c != 'i') {
                                            if (c != 'm') {
                                                if (c == 's') {
                                                    options.add(RegexOption.DOT_MATCHES_ALL);
                                                }
                                            } else {
                                                options.add(RegexOption.MULTILINE);
                                            }
                                        } else {
                                            options.add(RegexOption.IGNORE_CASE);
                                        }
                                    }
                                    try {
                                        if (options.isEmpty()) {
                                            regex = new RegexPattern(patternBody);
                                        } else {
                                            regex = new RegexPattern(patternBody, options);
                                        }
                                    } catch (Throwable th) {
                                        // parsing failure, fallback below
                                    }
                                }
                            }
                            // fallback: compile the whole text as a pattern
                            if (regex == null) {
                                Object result2;
                                try {
                                    result2 = new RegexPattern(pattern);
                                } catch (Throwable th) {
                                    result2 = new ErrorResult(th);
                                }

                                // A compile error in the fallback becomes null, so the rule is
                                // logged and skipped rather than failing the whole refresh.
                                if (result2 instanceof ErrorResult) {
                                    result2 = null;
                                }
                                regex = (RegexPattern) result2;
                            }
                        }
                        if (regex != null) {
                            // The compiled pattern and its source text are added together, which
                            // keeps the two lists aligned index for index.
                            arrayList5.add(regex);
                            arrayList6.add(rule.text);
                        } else {
                            Log.w("DanmakuBlockPlugin", "skip cloud regex (uncompilable): '" + StringUtils2.take(rule.text, 120) + "'");
                        }
                        break;
                    case 2:
                        // Type 2 text is either an all-digit user id, which is hashed, or a hex
                        // string of 1 to 8 characters, which is taken as an existing hash. Both
                        // end in the same 8-character lowercase form.
                        String midStr = StringUtils2.trim(rule.text).toString();
                        String midHash = null;
                        if (midStr.length() != 0) {
                            boolean allDigit = true;
                            for (int i6 = 0; i6 < midStr.length(); i6++) {
                                if (!Character.isDigit(midStr.charAt(i6))) {
                                    allDigit = false;
                                    break;
                                }
                            }

                            if (allDigit) {
                                // Numeric mid: store its CRC32 as 8-digit hex
                                Long midNum = NumberParser.toLongOrNull(midStr);
                                if (midNum != null) {
                                    long m = midNum.longValue();
                                    // A user id of zero, and digits that NumberParser cannot turn
                                    // into a long, leave midHash null, so the rule is skipped.
                                    if (m > 0) {
                                        // The single CRC32 instance is shared across the loop, so
                                        // it must be reset before each id. The hash is taken over
                                        // the UTF-8 bytes of the id's decimal form, after parsing,
                                        // not over the raw text.
                                        crc32.reset();
                                        String mStr = String.valueOf(m);
                                        Charset charset = TextCharsets.utf8;
                                        byte[] bytes = mStr.getBytes(charset);
                                        UtilsKt.checkNotNullParam("getBytes(...)", bytes);
                                        crc32.update(bytes);
                                        long crcVal = crc32.getValue();
                                        BiliUtil.checkRadix(16);
                                        // Long.toString with radix 16 produces lowercase digits,
                                        // so numeric ids and hash strings lowercased below end up
                                        // in the same form.
                                        String crcHex = Long.toString(crcVal, 16);
                                        UtilsKt.checkNotNullParam("toString(...)", crcHex);
                                        midHash = StringUtils2.padStart(crcHex, 8);
                                    }
                                }
                            } else {
                                // Not all digits: maybe it is a hex midhash string
                                boolean isLikelyHash;
                                int len = midStr.length();
                                // Reached only when the text has at least one non-digit character.
                                // For example, 1A2b passes and becomes 1a2b padded to 8, while
                                // text of 9 or more characters, or containing a letter beyond f,
                                // is skipped.
                                if (1 <= len && len < 9) {
                                    isLikelyHash = true;
                                    for (int i7 = 0; i7 < midStr.length(); i7++) {
                                        char c = midStr.charAt(i7);
                                        if (!Character.isDigit(c)) {
                                            if ('a' <= c && c < 'g') {
                                                continue;
                                            }
                                            if ('A' <= c && c < 'G') {
                                                continue;
                                            }
                                            isLikelyHash = false;
                                            break;
                                        }
                                    }
                                } else {
                                    isLikelyHash = false;
                                }

                                if (isLikelyHash) {
                                    String lowHash = midStr.toLowerCase(Locale.ROOT);
                                    UtilsKt.checkNotNullParam("toLowerCase(...)", lowHash);
                                    midHash = StringUtils2.padStart(lowHash, 8);
                                }
                            }
                        }
                        if (midHash != null) {
                            linkedHashSet.add(midHash);
                            arrayList7.add(rule.text);
                        } else {
                            Log.w("DanmakuBlockPlugin", "skip cloud user rule (cannot parse as mid/midhash): '" + StringUtils2.take(rule.text, 120) + "'");
                        }
                        break;
                    default:
                        Log.w("DanmakuBlockPlugin", "skip cloud rule unknown type=" + rule.type + " filter='" + StringUtils2.take(rule.text, 120) + "'");
                        break;
                }
            }

            // Each cloud field is replaced by a freshly built collection. lastRefreshMillis takes
            // the time this call started, not the time it finished.
            this.cloudKeywords = arrayList3;
            this.cloudKeywordSources = arrayList4;
            this.cloudRegexes = arrayList5;
            this.cloudRegexSources = arrayList6;
            this.cloudMids = linkedHashSet;
            this.cloudMidSources = arrayList7;
            this.lastRefreshMillis = enteredAt;
            this.cloudRefreshOk = Boolean.TRUE;

            int resSize = result.size();
            int kwSize = ((List) this.cloudKeywords).size();
            int reSize = ((List) this.cloudRegexes).size();
            Set cloudMids = (Set) this.cloudMids;
            int msSize = cloudMids.size();
            Log.w("DanmakuBlockPlugin", "cloud refresh ok: " + resSize + " rules (kw=" + kwSize + " re=" + reSize + " mid=" + msSize + ")");
            try {
                // Notifies the listener only after every field has been replaced, so a refresh
                // triggered from the callback sees the new rules.
                PlayerCommand listener = this.listener;
                if (listener != null) {
                    listener.refresh();
                }
            } catch (Exception e) {
                // listener callback failure, ignored
            }
            return true;
        }
        return false;
    }

    /**
     * The new config becomes active and its regexes are recompiled before it is written. The write
     * is queued with apply, so it finishes in the background.
     */
    public final void saveConfig(SharedPreferences prefs, DanmakuBlockConfig config) {
        UtilsKt.checkParameterIsNotNull("prefs", prefs);
        UtilsKt.checkParameterIsNotNull("cfg", config);
        this.config = config;
        rebuildCompiled();
        JSONObject jsonObject = config.toJson();
        prefs.edit().putString("plugin_config_danmaku_block", jsonObject.toString()).apply();
        try {
            PlayerCommand listener = this.listener;
            if (listener != null) {
                listener.refresh();
            }
        } catch (Exception e) {
            // listener callback failure, ignored
        }
    }

    /**
     * Returns true on the first matching rule. Local rules are checked first, then cloud rules,
     * and the cloud checks run only when cloudSyncEnabled is set, whatever the local config holds.
     */
    public final boolean shouldBlock(String content, String uid) {
        UtilsKt.checkParameterIsNotNull("content", content);

        DanmakuBlockConfig localConfig = this.config;
        // Lowercasing of the content is skipped when no local rule exists. A local regex list that
        // is empty because every pattern failed to compile also counts as no rules.
        boolean localActive = !localConfig.partialKeywords.isEmpty() ||
                !localConfig.exactKeywords.isEmpty() ||
                !((Collection) this.compiledRules).isEmpty();

        if (localActive) {
            String lowerContent = content.toLowerCase(Locale.ROOT);
            UtilsKt.checkNotNullParam("toLowerCase(...)", lowerContent);

            // Both sides are lowercased with Locale.ROOT, so partial keywords match in any case.
            // For example, the keyword Abc matches the content xxABCxx.
            for (String pk : (List<String>) localConfig.partialKeywords) {
                String pkLower = pk.toLowerCase(Locale.ROOT);
                UtilsKt.checkNotNullParam("toLowerCase(...)", pkLower);
                if (StringUtils2.contains(lowerContent, pkLower, false)) {
                    return true;
                }
            }

            // An exact keyword has to equal the whole lowercased content, not just a part of it.
            for (String ek : (List<String>) localConfig.exactKeywords) {
                String ekLower = ek.toLowerCase(Locale.ROOT);
                UtilsKt.checkNotNullParam("toLowerCase(...)", ekLower);
                if (lowerContent.equals(ekLower)) {
                    return true;
                }
            }

            // Regexes run on the original content, so case sensitivity depends on each pattern. A
            // pattern that throws while matching is skipped.
            for (RegexPattern reg : (List<RegexPattern>) this.compiledRules) {
                try {
                    if (reg.containsMatchIn(content)) {
                        return true;
                    }
                } catch (Exception e) {
                    // continue
                }
            }
        }

        if (localConfig.cloudSyncEnabled) {
            if (!((Collection) this.cloudKeywords).isEmpty()) {
                String lowerContent = content.toLowerCase(Locale.ROOT);
                UtilsKt.checkNotNullParam("toLowerCase(...)", lowerContent);
                // Cloud keywords were lowercased when they were stored, so only the content is
                // lowercased here.
                for (String kw : (List<String>) this.cloudKeywords) {
                    if (StringUtils2.contains(lowerContent, kw, false)) {
                        return true;
                    }
                }
            }

            if (!((Collection) this.cloudRegexes).isEmpty()) {
                for (RegexPattern reg : (List<RegexPattern>) this.cloudRegexes) {
                    try {
                        if (reg.containsMatchIn(content)) {
                            return true;
                        }
                    } catch (Exception e) {
                        // continue
                    }
                }
            }

            // The uid is compared in the same form as the stored hashes, lowercased and padded to
            // 8 characters. A uid that is already a hex hash matches, while a numeric user id is
            // not hashed here. An empty uid skips the user check.
            if (uid.length() > 0) {
                if (!((Collection) this.cloudMids).isEmpty()) {
                    String cleanUid = uid.toLowerCase(Locale.ROOT);
                    UtilsKt.checkNotNullParam("toLowerCase(...)", cleanUid);
                    String shortUid = StringUtils2.padStart(cleanUid, 8);
                    if (((Set) this.cloudMids).contains(shortUid)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
