/*
 * Tracks a backoff for each endpoint after HTTP 412 or 429 or an API code of -352, both in memory
 * and in shared preferences. handleApiResponse and handleHttpError route outcomes to recordFailure
 * or clearBackoff, and remainingBackoffMs reports how long a key is still blocked. normalizeKey
 * reduces each URL to a key, and that key indexes both the concurrent map of BackoffState objects
 * and a preference holding the blocked-until time, so a block survives a restart. Each state
 * object is locked while its counter and deadline change.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.JsonReader;
import android.util.Log;

import com.elvetix.bt.BTApp;

import java.util.concurrent.ConcurrentHashMap;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;

public abstract class RiskBackoff
{
    public static final ConcurrentHashMap backoffStates = new ConcurrentHashMap<>();
    
    static {
        try {
            final SharedPreferences prefs = prefs();
            int i = 0;
            // One-time purge: while the stored generation marker is below 2, every persisted
            // deadline is deleted and the marker is then set to 2. Keys are collected first and
            // removed through one editor. Any exception is swallowed so that class initialization
            // still completes.
            if (prefs.getInt("bilibili_risk_backoff_clear_gen", 0) < 2) {
                final SharedPreferences.Editor editor = prefs.edit();
                final Iterable keys = prefs.getAll().keySet();
                final ArrayList list = new ArrayList<>();
                for (final Object next : keys) {
                    final String key = (String)next;
                    UtilsKt.checkNotNull(key);
                    if (StringUtils3.startsWith(key, "bilibili_risk_backoff_until_", false)) {
                        list.add(next);
                    }
                }
                final int size = list.size();
                while (i < size) {
                    final Object next = list.get(i);
                    i++;
                    editor.remove((String)next);
                }
                editor.putInt("bilibili_risk_backoff_clear_gen", 2).apply();
            }
        }
        catch (final Throwable t) {}
    }
    
    public static void recordFailure(final String s, final String reason, final Long n) {
        final String normalizeKey = normalizeKey(s);
        final long currentTimeMillis = System.currentTimeMillis();
        final ConcurrentHashMap backoffStates = RiskBackoff.backoffStates;
        BackoffState backoff = (BackoffState)backoffStates.get(normalizeKey);
        if (backoff == null) {
            backoff = new BackoffState(3, 0L);
            // putIfAbsent settles a race between two first failures on the same key: the loser
            // drops its new state and uses the winner's, so both increments land on one counter.
            final BackoffState backoffState2 = (BackoffState)backoffStates.putIfAbsent(normalizeKey, backoff);
            if (backoffState2 != null) {
                backoff = backoffState2;
            }
        }
        synchronized (backoff) {
            // The failure count before this call sets the delay to 2 raised to that count, in
            // minutes, with the power capped at 5. A count of 2 gives 4 minutes, and a count of 5
            // or more gives 32 minutes.
            final long defaultDelayMs = (1L << Math.min(backoff.failures++, 5)) * 60000L;
            // A delay from the server replaces the exponential one, but both are capped at one
            // hour, so 7,200,000 ms becomes 3,600,000 ms.
            final long delayMs = Math.min((n != null) ? n.longValue() : defaultDelayMs, 3600000L);
            backoff.blockedUntilMs = currentTimeMillis + delayMs;
            // The deadline is also stored, so remainingBackoffMs can rebuild the block after a
            // restart.
            prefs().edit().putLong(prefsKey(normalizeKey), backoff.blockedUntilMs).apply();
            Log.w("BilibiliRiskBackoff", "backoff key=" + normalizeKey + " reason=" + reason + " failures=" + backoff.failures + " delayMs=" + delayMs);
        }
    }
    
    public static String normalizeKey(final String str) {
        Object result;
        try {
            final URL url = new URL(str);
            result = url.getHost() + url.getPath();
        }
        catch (final Throwable t) {
            result = new ErrorResult(t);
        }
        final Throwable error = (result instanceof ErrorResult) ? ((ErrorResult)result).cause : null;
        // Text that java.net.URL rejects falls back to everything before the first '?', passed
        // through truncate with a limit of 160.
        if (error != null) {
            return StringUtils2.truncate(StringUtils2.substringBefore(str, '?'), 160);
        }
        return (String)result;
    }
    
    public static String prefsKey(final String s) {
        return StringUtil.concatString("bilibili_risk_backoff_until_", s);
    }
    
    public static SharedPreferences prefs() {
        final BTApp app = BTApp.instance;
        return AppContextHolder.appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }
    
    public static void handleApiResponse(final String s, final String json) {
        UtilsKt.checkNotNullParam("url", s);
        final int length = json.length();
        int intValue = 0;
        int n = 0;
        int n2;
        while (true) {
            if (n >= length) {
                n2 = -1;
                break;
            }
            if (!StringUtils.isWhitespaceOrSpace(json.charAt(n))) {
                n2 = n;
                break;
            }
            ++n;
        }
        // A body that is blank or does not start with '{', such as HTML, counts as success and
        // clears the block.
        if (n2 < 0 || json.charAt(n2) != '{') {
            clearBackoff(s);
            return;
        }
        Object result;
        try {
            final JsonReader reader = new JsonReader(new StringReader(json));
            Integer code = null;
            try {
                reader.beginObject();
                // Reads only top-level fields and stops at the first "code"; other values, nested
                // objects included, are skipped whole.
                while (reader.hasNext()) {
                    if (UtilsKt.areEqual(reader.nextName(), "code")) {
                        code = reader.nextInt();
                        break;
                    }
                    reader.skipValue();
                }
            }
            catch (final Throwable t) {
                Closer.closeFinally(reader, t);
                throw t;
            }
            reader.close();
            result = code;
        }
        catch (final Throwable t) {
            result = new ErrorResult(t);
        }
        final Integer n3 = (Integer)((result instanceof ErrorResult) ? null : result);
        if (n3 != null) {
            intValue = n3;
        }
        // A missing code or a parse failure leaves intValue at 0, which clears the block. Code
        // -352 records a failure with the exponential delay. Any other code leaves the state
        // unchanged.
        switch (intValue) {
            case 0: {
                clearBackoff(s);
                break;
            }
            case -352: {
                recordFailure(s, "api=" + intValue, null);
                break;
            }
            default: {
                break;
            }
        }
    }
    
    public static void handleHttpError(final int i, final String s, final String str) {
        UtilsKt.checkNotNullParam("url", s);
        // Any other status is ignored.
        if (i == 412 || i == 429) {
            Long value;
            // Retry-After is read as seconds and converted to milliseconds, so "30" becomes 30000.
            // An unparseable, zero or negative value passes null, which falls back to the
            // exponential delay.
            if (str != null) {
                final Number number = NumberParser.parseNumber(str);
                Number n;
                if (number != null && number.longValue() <= 0L) {
                    n = null;
                }
                else {
                    n = number;
                }
                if (n != null) {
                    final long longValue = n.longValue();
                    value = longValue * 1000L;
                }
                else {
                    value = null;
                }
            }
            else {
                value = null;
            }
            final StringBuilder append = new StringBuilder("http=").append(i).append(" retryAfter=");
            String str2;
            if (str == null) {
                str2 = "<absent>";
            }
            else {
                str2 = str;
            }
            recordFailure(s, append.append(str2).toString(), value);
            return;
        }
    }
    
    public static void clearBackoff(final String s) {
        UtilsKt.checkNotNullParam("url", s);
        final String normalizeKey = normalizeKey(s);
        RiskBackoff.backoffStates.remove(normalizeKey);
        prefs().edit().remove(prefsKey(normalizeKey)).apply();
    }
    
    public static long remainingBackoffMs(final String s) {
        UtilsKt.checkNotNullParam("url", s);
        final String normalizeKey = normalizeKey(s);
        final long currentTimeMillis = System.currentTimeMillis();
        final ConcurrentHashMap backoffStates = RiskBackoff.backoffStates;
        BackoffState backoff = (BackoffState)backoffStates.get(normalizeKey);
        // A key missing from memory is rebuilt from its stored deadline, so a block set before a
        // restart still applies; a stored value of 0 or less means there is no block.
        if (backoff == null) {
            final long long1 = prefs().getLong(prefsKey(normalizeKey), 0L);
            if (long1 <= 0L) {
                backoff = null;
            }
            else {
                backoff = new BackoffState(1, long1);
                backoffStates.put(normalizeKey, backoff);
            }
            if (backoff == null) {
                return 0L;
            }
        }
        synchronized (backoff) {
            final long blockedUntilMs = backoff.blockedUntilMs;
            if (blockedUntilMs <= currentTimeMillis) {
                // The two-argument remove deletes only this same state object. A state put in by
                // another thread between the lookup and the lock is therefore kept, along with its
                // stored deadline.
                if (backoffStates.remove(normalizeKey, backoff)) {
                    prefs().edit().remove(prefsKey(normalizeKey)).apply();
                }
                return 0L;
            }
            return blockedUntilMs - currentTimeMillis;
        }
    }
}
