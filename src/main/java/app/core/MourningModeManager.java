package app.core;

import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Mourning mode turns every screen gray while the remote grayscale config says so. The config is
 * fetched in the background, cached in the app prefs, and checked against the current date; each
 * change of the state is passed to the listeners on the main thread.
 */
public final class MourningModeManager {
    /** Addresses tried in order; the first one that answers with a config wins. */
    public static final List configUrls = Arrays.asList("https://config.example/configs/grayscale.json");
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** ValueTransform listeners, each given the new state as a Boolean. */
    public static final ArrayList listeners = new ArrayList();
    /** The last config fetched or restored from the prefs; null until one is known. */
    public static volatile MourningConfig cachedConfig;
    public static SharedPreferences prefs;
    /** Whether the screens are gray right now. */
    public static volatile boolean active;
    public static Timer checkTimer;

    /** The remote config is fetched again an hour after the previous fetch. */
    public static final long CHECK_INTERVAL_MS = 60L * 60 * 1000;
    /** The cached config is checked against the clock once a minute, so a period starts on time. */
    public static final long DATE_CHECK_INTERVAL_MS = 60L * 1000;
    public static final String CACHE_KEY = "grayscale_config_cached_json";

    private MourningModeManager() {
    }

    /**
     * Restores the cached config and applies it at once, then fetches a fresh one in the
     * background; that first fetch starts the periodic checks.
     */
    public static void init(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
        String cachedJson = sharedPreferences.getString(CACHE_KEY, null);
        if (cachedJson != null && cachedJson.length() > 0) {
            try {
                cachedConfig = Preconditions.parseGrayscaleConfig(new JSONObject(cachedJson));
            } catch (Exception e) {
                Log.w("MourningMode", "cached config unreadable: " + e.getMessage());
            }
        }
        MourningConfig config = cachedConfig;
        if (config != null) {
            setMourningState(config.appliesTo(new Date()));
        }
        executor.execute(new BackgroundTask3(8));
    }

    public static void addListener(ValueTransform listener) {
        listeners.add(listener);
    }

    /**
     * Fetches the config from the first address that answers and caches it; the state is then
     * applied on the main thread from the newest config known, so a failed fetch keeps the cached
     * one. The first refresh (initial) also starts the periodic fetch and the per-minute date
     * check.
     */
    public static void refreshConfig(boolean initial) {
        MourningConfig fetched = null;
        String fetchedJson = null;
        int size = configUrls.size();
        for (int i = 0; i < size && fetched == null; i++) {
            String baseUrl = (String) configUrls.get(i);
            String separator = baseUrl.contains("?") ? "&" : "?";
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(baseUrl + separator + "_ts=" + System.currentTimeMillis()).openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(3000);
                conn.setRequestProperty("Accept", "application/json");
                if (conn.getResponseCode() == 200) {
                    String body = readBody(conn.getInputStream());
                    fetched = Preconditions.parseGrayscaleConfig(new JSONObject(body));
                    fetchedJson = body;
                }
            } catch (Exception e) {
                Log.w("MourningMode", "config fetch failed: " + baseUrl + ": " + e.getMessage());
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        if (fetched != null) {
            cachedConfig = fetched;
            SharedPreferences sharedPreferences = prefs;
            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(CACHE_KEY, fetchedJson).apply();
            }
        }
        MourningConfig config = cachedConfig;
        if (config != null) {
            mainHandler.post(new ConfigApplyTask(config, 0));
        }
        if (initial && checkTimer == null) {
            Timer timer = new Timer("MourningModeCheck", true);
            checkTimer = timer;
            scheduleNextCheck(timer);
            timer.schedule(new PositionTimerTask(), DATE_CHECK_INTERVAL_MS, DATE_CHECK_INTERVAL_MS);
        }
    }

    /** Schedules the next background fetch on timer; each fetch schedules the one after it. */
    public static void scheduleNextCheck(Timer timer) {
        timer.schedule(new HeartbeatTask(1, timer), CHECK_INTERVAL_MS);
    }

    /** Runs on the main thread; the listeners hear only real changes. */
    public static void setMourningState(boolean enabled) {
        if (active == enabled) {
            return;
        }
        active = enabled;
        new ListenerNotifier(enabled).run();
    }

    /**
     * Draws view through a zero-saturation filter while mourning mode is active, and plainly
     * otherwise.
     */
    public static void applyGrayscale(View view) {
        if (!active) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    private static String readBody(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
