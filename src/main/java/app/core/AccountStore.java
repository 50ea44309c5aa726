/*
 * Keeps per-account data in Android SharedPreferences: the shared "app_prefs" file holds the
 * account id list (a JSON array of decimal strings under "account_list") and the active id under
 * "active_account", while each account's own fields live in a separate "account_<mid>" file. init
 * must run before any other method, since the rest dereference prefs or appContext. On a first run
 * that finds a legacy "mid" but no account list, init copies the known keys into that account's
 * file, registers it as the only and active account, and clears the old keys. Ids of zero or below
 * mean "no account" throughout.
 */
package app.core;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public abstract class AccountStore {
    public static SharedPreferences prefs;
    public static Context appContext;
    /**
     * Set once init has bound prefs; later init calls return at once, so the first context passed
     * wins.
     */
    public static boolean initialized;

    /**
     * Legacy keys copied by type during migration: user keys as strings, stat keys as longs, and
     * the three profile lists as ints, floats and booleans. A stored value of any other type is
     * skipped, not converted.
     */
    public static final List userKeys;
    public static final List statKeys;
    public static final List profileIntKeys;
    public static final List profileFloatKeys;
    public static final List profileBoolKeys;
    /**
     * Lazily built set of main-preference keys that init removes after migrating.
     */
    public static final SafeLazy keyStore;
    public static final Set migratedKeys;

    static {
        userKeys = ArrayUtils.asList(new String[]{"access_token", "refresh_token", "sessdata", "bili_jct", "face",
                "uname", "sign", "sex", "birthday", "vip_label", "official_title", "login_method"});

        statKeys = ArrayUtils.asList(new String[]{"mid", "vip_due_date", "following", "follower",
                "dynamic_count", "likes", "archive_views", "article_views", "video_count",
                "user_info_last_refresh_time"});

        profileIntKeys = ArrayUtils.asList(new String[]{"level", "current_exp", "next_exp", "vip_type",
                "moral", "official_role"});

        profileFloatKeys = ArrayUtils.asList(new String[]{"coins", "bcoin_balance"});

        profileBoolKeys = ArrayUtils.asList(new String[]{"is_vip", "is_senior_member", "silence",
                "session_expired"});

        RequestValueProvider provider = new RequestValueProvider(0);
        keyStore = new SafeLazy(provider);

        migratedKeys = AppContextHolder.setOf(new String[]{
                "mid", "sessdata", "bili_jct", "access_token", "refresh_token", "login_method", "session_expired"});
    }

    public static void init(ContextWrapper context) {
        if (initialized) {
            return;
        }
        // The application context is stored, not the passed wrapper, so the static field does not
        // hold on to a shorter-lived component.
        Context applicationContext = context.getApplicationContext();
        UtilsKt.checkNotNullExpressionValue("getApplicationContext(...)", applicationContext);
        appContext = applicationContext;
        prefs = applicationContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        initialized = true;

        UtilsKt.checkNotNull(prefs);
        // An existing account_list means migration already ran or accounts were added, so the
        // legacy copy runs at most once.
        if (prefs.contains("account_list")) {
            return;
        }
        UtilsKt.checkNotNull(prefs);
        long mid = prefs.getLong("mid", 0L);
        // A missing or non-positive legacy mid means there is nothing to migrate, and no account
        // list is written.
        if (mid <= 0) {
            return;
        }

        SharedPreferences.Editor acctEditor = getAccountPrefs(mid).edit();
        UtilsKt.checkNotNull(prefs);
        // Snapshot of every main-preference entry; values come back boxed as stored, hence the
        // instanceof checks in each loop.
        Map all = prefs.getAll();

        for (String key : (List<String>) userKeys) {
            Object value = all.get(key);
            String strVal = (value instanceof String) ? (String) value : null;
            if (strVal != null) {
                acctEditor.putString(key, strVal);
            }
        }
        for (String key : (List<String>) statKeys) {
            Object value = all.get(key);
            Long longVal = (value instanceof Long) ? (Long) value : null;
            if (longVal != null) {
                acctEditor.putLong(key, longVal);
            }
        }
        for (String key : (List<String>) profileIntKeys) {
            Object value = all.get(key);
            Integer intVal = (value instanceof Integer) ? (Integer) value : null;
            if (intVal != null) {
                acctEditor.putInt(key, intVal);
            }
        }
        for (String key : (List<String>) profileFloatKeys) {
            Object value = all.get(key);
            Float floatVal = (value instanceof Float) ? (Float) value : null;
            if (floatVal != null) {
                acctEditor.putFloat(key, floatVal);
            }
        }
        for (String key : (List<String>) profileBoolKeys) {
            Object value = all.get(key);
            Boolean boolVal = (value instanceof Boolean) ? (Boolean) value : null;
            if (boolVal != null) {
                acctEditor.putBoolean(key, boolVal);
            }
        }
        acctEditor.apply();

        // The id is stored as a string inside the array, e.g. mid 123 gives ["123"], the same form
        // getAccountIds parses and addAccount writes.
        JSONArray ids = new JSONArray().put(String.valueOf(mid));
        UtilsKt.checkNotNull(prefs);
        prefs.edit()
                .putString("account_list", ids.toString())
                .putLong("active_account", mid)
                .apply();

        // Old keys are removed only after the account copy and the list were applied, so a later
        // init sees account_list and skips migration.
        UtilsKt.checkNotNull(prefs);
        SharedPreferences.Editor mainEditor = prefs.edit();
        for (String key : (Set<String>) keyStore.getValue()) {
            mainEditor.remove(key);
        }
        mainEditor.apply();
    }

    /**
     * Returns 0 when no account is active.
     */
    public static long getActiveAccountId() {
        UtilsKt.checkNotNull(prefs);
        return prefs.getLong("active_account", 0L);
    }

    public static void setActiveAccount(long mid) {
        UtilsKt.checkNotNull(prefs);
        prefs.edit().putLong("active_account", mid).apply();
    }

    /**
     * Appends mid if absent, keeping the earlier order, then makes it active whether or not it was
     * new. With list [5, 7], addAccount(9) writes ["5","7","9"] and activates 9, while
     * addAccount(7) only activates 7.
     */
    public static void addAccount(long mid) {
        List currentIds = getAccountIds();
        ArrayList updatedIds = CollectionUtils.toArrayList(currentIds);
        if (!updatedIds.contains(mid)) {
            updatedIds.add(Long.valueOf(mid));
            UtilsKt.checkNotNull(prefs);
            SharedPreferences.Editor editor = prefs.edit();

            List<String> idStrs = new ArrayList<>(
                    CollectionUtils.sizeFor(updatedIds, 10));
            for (Object id : updatedIds) {
                idStrs.add(String.valueOf(((Number) id).longValue()));
            }
            JSONArray arr = new JSONArray(idStrs);
            editor.putString("account_list", arr.toString()).apply();
        }
        setActiveAccount(mid);
    }

    /**
     * Non-numeric entries are skipped. A missing key or malformed JSON yields EmptyList.INSTANCE
     * instead of throwing.
     */
    public static List<Long> getAccountIds() {
        UtilsKt.checkNotNull(prefs);
        String listJson = prefs.getString("account_list", null);
        if (listJson != null) {
            try {
                JSONArray arr = new JSONArray(listJson);
                // Walks indices 0 up to length - 1; each entry is read as a string and parsed as a
                // long.
                IntRange indices = UtilsKt.exclusiveRange(0, arr.length());
                List<Long> result = new ArrayList<>();
                Iterator it = indices.iterator();
                while (((IntIterator) it).hasNext) {
                    String str = arr.getString(((IntIterator) it).nextInt());
                    UtilsKt.checkNotNullExpressionValue("getString(...)", str);
                    Long longVal = NumberParser.parseLongOrNull(str);
                    if (longVal != null) {
                        result.add(longVal);
                    }
                }
                return result;
            } catch (Exception e) {
                // fall through
            }
        }
        // Reached when the key is missing or parsing threw.
        return EmptyList.INSTANCE;
    }

    /**
     * Each account has its own preference file named by id, e.g. mid 42 opens "account_42". Throws
     * through throwUninitialized if init has not set appContext.
     */
    public static SharedPreferences getAccountPrefs(long mid) {
        Context ctx = appContext;
        if (ctx == null) {
            UtilsKt.throwUninitialized("appContext");
            throw null;
        }
        SharedPreferences sp = ctx.getSharedPreferences("account_" + mid, Context.MODE_PRIVATE);
        UtilsKt.checkNotNullExpressionValue("getSharedPreferences(...)", sp);
        return sp;
    }

    /**
     * Returns null when no account is active, otherwise the active account's file.
     */
    public static SharedPreferences getActivePrefs() {
        long mid = getActiveAccountId();
        if (mid <= 0) {
            return null;
        }
        return getAccountPrefs(mid);
    }

    /**
     * Flags the session as expired in the account's own file and, if it is the active account,
     * clears the active id to 0 so getActivePrefs returns null. Ids of zero or below are ignored.
     */
    public static void markSessionExpired(long mid) {
        if (mid <= 0) {
            return;
        }
        getAccountPrefs(mid).edit().putBoolean("session_expired", true).apply();
        if (getActiveAccountId() == mid) {
            setActiveAccount(0L);
        }
    }

    public static boolean isSessionExpired(long mid) {
        // Ids of zero or below short-circuit to false without opening a file.
        return mid > 0 && getAccountPrefs(mid).getBoolean("session_expired", false);
    }

    public static boolean isActiveSessionExpired() {
        return isSessionExpired(getActiveAccountId());
    }

    /**
     * One summary per stored id, in list order; a missing name or avatar becomes an empty string.
     */
    public static ArrayList getAccounts() {
        List ids = getAccountIds();
        ArrayList<AccountSummary> accounts = new ArrayList<>(
                CollectionUtils.sizeFor(ids, 10));
        for (Object idObj : ids) {
            long mid = ((Number) idObj).longValue();
            SharedPreferences sp = getAccountPrefs(mid);
            String uname = sp.getString("uname", "");
            if (uname == null) {
                uname = "";
            }
            String face = sp.getString("face", "");
            if (face == null) {
                face = "";
            }
            accounts.add(new AccountSummary(mid, uname, face));
        }
        return accounts;
    }

    /**
     * Order of choice: a non-empty stored login_method, else "tv" when a non-empty access_token
     * exists, else "web". Ids of zero or below give "web" without reading anything.
     */
    public static String getLoginMethod(long mid) {
        if (mid <= 0) {
            return "web";
        }
        SharedPreferences sp = getAccountPrefs(mid);
        String method = sp.getString("login_method", null);
        if (method != null && method.length() != 0) {
            return method;
        }
        String token = sp.getString("access_token", null);
        if (token != null && token.length() != 0) {
            return "tv";
        }
        return "web";
    }
}
