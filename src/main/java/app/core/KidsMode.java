/*
 * Gates creators and screen time for kids mode. isAllowed limits creators to a cached set of
 * followed user ids while whitelist-only is on and basic mode is off. loadWhitelist fills that set
 * once from stored strings, and refreshWhitelist replaces it with the following list fetched page
 * by page, then writes it back under an account-prefixed key. isWithinAllowedTime checks server
 * time against either a fixed end timestamp or a daily minute window, and latches a locked state
 * when time appears to run backwards. All state sits in volatile statics that any thread may read.
 */
package app.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KidsMode {
    /**
     * Replaced by assignment in loadWhitelist and refreshWhitelist, never edited in place here.
     */
    public static volatile Set whitelist = EmptySet.INSTANCE;
    /**
     * Once true, loadWhitelist returns at once, so later changes reach memory only through
     * refreshWhitelist.
     */
    public static volatile boolean whitelistLoaded = false;
    /**
     * Once set, isWithinAllowedTime returns false on every call while time limits stay enabled;
     * nothing here clears it.
     */
    public static volatile boolean timeLimitExceeded = false;

    public static boolean isWhitelistOnlyFollowed() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        // Whitelist-only defaults to on once kids mode is enabled, and basic mode overrides it.
        if (!AppPrefs.isKidsModeEnabled() || !AppPrefs.getBoolPref("kids_whitelist_only_followed", true)) return false;
        return !AppPrefs.getBoolPref("kids_basic_mode", false);
    }

    public static boolean isTimeLimitEnabled() {
        AppPrefs prefs = AppPrefs.INSTANCE;
        return AppPrefs.isKidsModeEnabled() && AppPrefs.getBoolPref("kids_time_limit_enabled", false);
    }

    public static boolean isWithinAllowedTime() {
        if (!isTimeLimitEnabled()) return true;
        if (timeLimitExceeded) return false;

        ServerClock clock = ServerClock.INSTANCE;
        long now = ServerClock.currentServerTimeMillis();
        AppPrefs prefs = AppPrefs.INSTANCE;
        long lastSeen = AppPrefs.getLongPref("kids_last_seen_real_ms");
        // The clock went back more than five minutes: stay locked until restart.
        if (lastSeen > 0 && now < lastSeen - 5 * 60_000L) {
            timeLimitExceeded = true;
            return false;
        }
        // The stored mark only moves forward, so a backward step smaller than five minutes is
        // tolerated and leaves the mark where it was.
        if (now > lastSeen) {
            AppPrefs.putLongPref(now, "kids_last_seen_real_ms");
        }

        if (AppPrefs.getIntPref("kids_time_limit_mode", 0) == 1) {
            long nowTs = ServerClock.currentServerTimeMillis();
            return nowTs < AppPrefs.getLongPref("kids_time_duration_end_ms");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(ServerClock.currentServerTimeMillis());
        // Fields 11 and 12 are Calendar.HOUR_OF_DAY and MINUTE, so 14:30 becomes 870 minutes since
        // midnight.
        int nowMinutes = cal.get(11) * 60 + cal.get(12);
        // The defaults are 480 and 1200, which are 08:00 and 20:00.
        int start = AppPrefs.getIntPref("kids_time_start_min", 480);
        int end = AppPrefs.getIntPref("kids_time_end_min", 1200);
        // A normal window is half-open: with 480 to 1200, minute 1199 is allowed and 1200 is not.
        if (start <= end) {
            return start <= nowMinutes && nowMinutes < end;
        }
        // A start after the end means the window wraps past midnight; with 1320 and 360, both 1380
        // (23:00) and 120 (02:00) pass.
        return nowMinutes >= start || nowMinutes < end;
    }

    public static void loadWhitelist() {
        if (whitelistLoaded) return;
        AppPrefs prefs = AppPrefs.INSTANCE;
        StringBuilder sb = new StringBuilder();
        sb.append(AppPrefs.accountPrefix());
        sb.append("kids_whitelist_mids");
        Iterable stored = AppPrefs.getStringList(sb.toString());
        // A missing list counts as empty, so isAllowed then refuses every id.
        Iterable values = stored == null ? EmptyList.INSTANCE : stored;
        ArrayList ids = new ArrayList();
        for (String raw : (Iterable<String>) values) {
            Long value = NumberParser.parseLong(raw);
            // Entries that NumberParser answers with null are skipped.
            if (value != null) ids.add(value);
        }
        whitelist = CollectionUtils.toSet(ids);
        whitelistLoaded = true;
    }

    public static boolean isAllowed(long mid) {
        if (!isWhitelistOnlyFollowed()) return true;
        // Ids of zero or below are refused before the set is consulted.
        if (mid <= 0) return false;
        loadWhitelist();
        return whitelist.contains(mid);
    }

    public static void refreshWhitelist() {
        HashSet fresh = new HashSet();
        int page = 1;
        // At most 40 pages of 50 are read, so no more than 2000 ids are collected.
        while (page <= 40) {
            BilibiliApi api = BilibiliApi.INSTANCE;
            JSONObject data = api.getFollowingUsers(page, 50, "attention");
            // A failed request ends paging but keeps the ids from earlier pages.
            if (data == null) break;
            JSONArray list = data.optJSONArray("list");
            if (list == null || list.length() == 0) break;
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                long mid = item != null ? item.optLong("mid", 0L) : 0L;
                if (mid > 0) fresh.add(Long.valueOf(mid));
            }
            // Ends at the last page by total or at a short page; with total 120, page 3 stops the
            // loop because 150 >= 120.
            if (page * 50 >= data.optInt("total", 0) || list.length() < 50) break;
            page++;
        }
        // An empty result leaves both the in-memory set and storage as they were.
        if (fresh.isEmpty()) {
            Log.w("KidsMode", "whitelist refresh returned no mids; keeping existing cache");
            return;
        }
        // Memory is swapped before the save, so readers see the new set even while it is being
        // written out.
        whitelist = fresh;
        AppPrefs prefs = AppPrefs.INSTANCE;
        ArrayList stored = new ArrayList(CollectionUtils.capacity(fresh, 10));
        Iterator it = fresh.iterator();
        while (it.hasNext()) {
            stored.add(String.valueOf(((Number) it.next()).longValue()));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(AppPrefs.accountPrefix());
        sb.append("kids_whitelist_mids");
        AppPrefs.saveStringList(sb.toString(), stored);
        AppPrefs prefs2 = AppPrefs.INSTANCE;
        StringBuilder sb2 = new StringBuilder();
        sb2.append(AppPrefs.accountPrefix());
        sb2.append("kids_whitelist_mids_updated_at");
        // This timestamp comes from device time, not ServerClock.
        AppPrefs.putLongPref(System.currentTimeMillis(), sb2.toString());
    }
}
