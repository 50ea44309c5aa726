package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;

public abstract class BuvidManager {
    /**
     * Also serves as the lock for getOrCreate.
     */
    public static final LinkedHashMap memoryCache;
    public static String buvid3;
    public static String buvid4;
    public static SharedPreferences prefs;
    public static final SafeLazy signer;

    /**
     * Loads both ids from the application context's preferences. A background task starts only
     * when buvid3 is null or empty.
     */
    public static void init(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        prefs = sp;
        
        // Default to null for String retrieval
        buvid3 = sp != null ? sp.getString("buvid3", null) : null;
        buvid4 = prefs != null ? prefs.getString("buvid4", null) : null;
        
        // If buvid3 is missing or empty, start the background task
        if (buvid3 == null || buvid3.length() == 0) {
            new Thread(new BackgroundTask3(0)).start();
        }
    }

    // Generates random hex string
    public static String generateRandomHex(int length) {
        // Allocates one random byte per two hex digits, rounding up. For example, length 5 gives 3
        // bytes, which format to 6 hex digits and are then passed to StringUtils2.take with 5.
        byte[] bytes = new byte[(length + 1) / 2];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append((CharSequence) String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1)));
        }
        return StringUtils2.take(sb.toString(), length);
    }

    public static String getOrCreate(String key, ItemSource source) {
        // The lookup, the generation and the store all happen under one lock, so concurrent
        // callers for a key see one generated value. A stored empty string counts as missing.
        synchronized (memoryCache) {
            String cached = (String) memoryCache.get(key);
            if (cached != null) {
                return cached;
            }
            String pVal = prefs != null ? prefs.getString(key, null) : null;
            String result;
            if (pVal == null || pVal.length() == 0) {
                result = (String) source.invoke();
                if (prefs != null) {
                    // Apply with null safety for edit() return value
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        SharedPreferences.Editor putEditor = editor.putString(key, result);
                        if (putEditor != null) {
                        putEditor.apply();
                        }
                    }
                }
            } else {
                result = pVal;
            }
            // The value is cached even when prefs is null, so it stays stable for the life of the
            // process.
            memoryCache.put(key, result);
            return result;
        }
    }

    static {
        LazyInitializer loadRequest = new LazyInitializer(6);
        signer = new SafeLazy(loadRequest);
        memoryCache = new LinkedHashMap<>();
    }
}
