/*
 * Sets up process-wide state when the application starts and attaches a set of overlay views to
 * activities on request. attachBaseContext wraps the base context with the locale helper and
 * installs the multidex support once. onCreate then sets up the crash handler, stores, image
 * loading, six plugins read from "app_prefs", the mourning-mode manager and the lifecycle
 * callbacks. attachActivityComponents keeps five insertion-ordered maps keyed by activity, so each
 * overlay is built on the first call for an activity and reused on later calls. The static
 * instance and the public maps are the shared state.
 */
package com.elvetix.bt;

import app.core.AppPrefs;
import app.core.AppSharedController;
import app.core.AppContextHolder;
import app.core.UtilsKt;
import app.core.BlanaPlugin;
import app.core.BuvidManager;
import app.core.ClockOverlay;
import app.core.ComponentCallbacksHandler;
import app.core.CrashReporter;
import app.core.CustomCdnPlugin;
import app.core.CutoutModes;
import app.core.CacheHandle;
import app.core.DanmakuBlockPlugin;
import app.core.EmergencyNoticeDialog;
import app.core.FinishAllActivitiesAction;
import app.core.HintBannerOverlay;
import app.core.ActivityLifecycleHandler;
import app.core.Insets2;
import app.core.LocalFavorites;
import app.core.LocaleUtils2;
import app.core.MainHandler;
import app.core.MourningModeManager;
import app.core.MultiConnectionDataSource;
import app.core.MultiDexInstaller;
import app.core.NetSpeedOverlay;
import app.core.OfflineCache;
import app.core.PipelineConfig;
import app.core.PluginConfigServer;
import app.core.RegionUnlockPlugin;
import app.core.RequestOptions;
import app.core.SponsorBlockPlugin;
import app.core.SystemInfoOverlay;
import app.core.TitleShieldPlugin;
import app.core.WindowInsetsCompat2;
import app.core.ItemRegistry;
import app.core.AccountStore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class BTApp extends Application {
    /**
     * Assigned in onCreate, so it is null before that point.
     */
    public static BTApp instance;

    /**
     * Keyed by Activity; each map holds at most one object per activity because
     * attachActivityComponents builds an entry only when get returns null.
     */
    public final LinkedHashMap activityBars = new LinkedHashMap();
    public final LinkedHashMap activityControllers = new LinkedHashMap();
    public final LinkedHashMap activityOverlays = new LinkedHashMap();
    public final LinkedHashMap activityHandlers = new LinkedHashMap();
    public final LinkedHashMap activityPanels = new LinkedHashMap();
    public final LinkedHashSet pendingActivities = new LinkedHashSet();

    public int sessionState;
    public boolean ready;

    public static void close(AppSharedController appSharedController) {
        appSharedController.release();
    }

    /**
     * Moves the whole inset rectangle into the view's padding in left, top, right, bottom order
     * and returns the CONSUMED constant.
     */
    public static WindowInsetsCompat2 applyInsetsPadding(View view, WindowInsetsCompat2 windowInsetsCompat2) {
        UtilsKt.checkParameterIsNotNull("v", view);
        Insets2 insets = windowInsetsCompat2.getInsets();
        UtilsKt.checkNotNullParam("getInsets(...)", insets);
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat2.CONSUMED;
    }

    @Override
    public final void attachBaseContext(Context context) {
        UtilsKt.checkParameterIsNotNull("base", context);
        // The locale-wrapped context is attached before anything else, so resources resolved later
        // use the chosen locale.
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
        // The installed flag makes the patching run at most once per process.
        if (!MultiDexInstaller.installed) {
            try {
                ApplicationInfo applicationInfo = null;
                try {
                    // A RuntimeException here leaves applicationInfo null, and the install below
                    // is then skipped instead of failing.
                    applicationInfo = getApplicationInfo();
                } catch (RuntimeException e) {
                    Log.w("MultiDex",
                            "Failure while trying to obtain ApplicationInfo from Context. Must be running in test mode. Skip patching.",
                            e);
                }
                if (applicationInfo != null) {
                    MultiDexInstaller.install(this, new File(applicationInfo.sourceDir), new File(applicationInfo.dataDir));
                }
            } catch (Exception e) {
                Log.e("MultiDex", "MultiDex installation failure", e);
                throw new RuntimeException("MultiDex installation failed (" + e.getMessage() + ").");
            }
        }
    }

    /**
     * On API 30 and above the cutout mode is set to always, on 28–29 to short edges, and below 28
     * nothing changes. The attributes are edited and then passed back through setAttributes so the
     * window picks them up.
     */
    public static final void applyCutoutMode(BTApp bTApp, Activity activity) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            CutoutModes.setCutoutAlways(attributes);
            window.setAttributes(attributes);
            return;
        }
        if (i >= 28) {
            Window window2 = activity.getWindow();
            WindowManager.LayoutParams attributes2 = activity.getWindow().getAttributes();
            CutoutModes.setCutoutShortEdges(attributes2);
            window2.setAttributes(attributes2);
        }
    }

    public static void resetDecorLayer(Activity activity) {
        View decorView;
        Window window = activity.getWindow();
        // Without a window or decor view there is nothing to change.
        if (window == null || (decorView = window.getDecorView()) == null) {
            return;
        }
        if (AppPrefs.INSTANCE.isMourningEnabled()) {
            MourningModeManager.applyGrayscale(decorView);
        } else {
            // Layer type 0 is LAYER_TYPE_NONE; with a null paint, any grayscale layer applied
            // earlier is dropped.
            decorView.setLayerType(0, null);
        }
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // Runs first, ahead of every other setup step.
        CrashReporter.INSTANCE.installCrashHandler(this);
        instance = this;
        AppContextHolder.initContext(this);
        AppContextHolder.printSignatureDigest(this);
        AccountStore.init(this);
        LocalFavorites.init(this);
        List entries = OfflineCache.cachedEntries;
        OfflineCache.resetInterruptedDownloads(this);
        BuvidManager.init(this);
        // Must run before imageCacheCapMb is read below.
        AppPrefs.init(this);
        // Image cache cap is configured in MB; convert to bytes
        long j = 1024;
        // The long multiplier keeps the product in long arithmetic, e.g. 256 MB gives 256 × 1024 ×
        // 1024 = 268,435,456 bytes, and 4096 MB gives 4,294,967,296, which would not fit in an
        // int.
        long imageCacheBytes = AppPrefs.imageCacheCapMb() * j * j;
        // If this configuration throws IllegalArgumentException, Glide is left without it and
        // startup goes on.
        try {
            PipelineConfig pipelineConfig = new PipelineConfig();
            pipelineConfig.setListener(new CacheHandle(this, imageCacheBytes));
            pipelineConfig.setFactory((RequestOptions) new RequestOptions().prefer565());
            Glide.init(this, pipelineConfig);
        } catch (IllegalArgumentException e) {
        }
        // A single private preferences file feeds every plugin, the mourning manager and the
        // emergency-notice cache.
        SharedPreferences sharedPreferences = getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        // Each plugin reads its settings before registration, so it is already configured when it
        // enters the default config.
        SponsorBlockPlugin sponsorBlockPlugin = new SponsorBlockPlugin();
        UtilsKt.checkNotNull(sharedPreferences);
        sponsorBlockPlugin.loadConfig(sharedPreferences);
        BlanaPlugin blanaPlugin = new BlanaPlugin();
        blanaPlugin.loadConfig(sharedPreferences);
        DanmakuBlockPlugin danmakuBlockPlugin = new DanmakuBlockPlugin();
        danmakuBlockPlugin.loadConfig(sharedPreferences);
        TitleShieldPlugin titleShieldPlugin = new TitleShieldPlugin();
        titleShieldPlugin.loadConfig(sharedPreferences);
        RegionUnlockPlugin regionUnlockPlugin = new RegionUnlockPlugin();
        regionUnlockPlugin.loadConfig(sharedPreferences);
        CustomCdnPlugin customCdnPlugin = new CustomCdnPlugin();
        customCdnPlugin.loadConfig(sharedPreferences);
        ItemRegistry itemRegistry = ItemRegistry.instance;
        // addIfAbsent keeps each plugin from being registered twice.
        AppContextHolder.getDefaultConfig().addIfAbsent(sponsorBlockPlugin);
        AppContextHolder.getDefaultConfig().addIfAbsent(blanaPlugin);
        AppContextHolder.getDefaultConfig().addIfAbsent(danmakuBlockPlugin);
        AppContextHolder.getDefaultConfig().addIfAbsent(titleShieldPlugin);
        AppContextHolder.getDefaultConfig().addIfAbsent(regionUnlockPlugin);
        AppContextHolder.getDefaultConfig().addIfAbsent(customCdnPlugin);
        MourningModeManager.init(sharedPreferences);
        MourningModeManager.addListener(new FinishAllActivitiesAction(this));
        EmergencyNoticeDialog.loadCache(sharedPreferences);
        Set noRetryCodes = MultiConnectionDataSource.noRetryCodes;
        AppContextHolder.registerConnectivityReceiver(this);
        PluginConfigServer.start2(this);
        AppSharedController.shared.initialize(this);
        // The activity and component callbacks are registered last, once the shared state above is
        // ready.
        registerActivityLifecycleCallbacks(new ActivityLifecycleHandler(this));
        registerComponentCallbacks(new ComponentCallbacksHandler(this));
    }

    /**
     * Safe to call more than once per activity: missing parts are created, then each part's action
     * runs again on every call.
     */
    public final void attachActivityComponents(Activity activity) {
        float screenScale;
        // An empty overlay map means no network-speed overlay exists yet, so the traffic snapshot
        // is taken only before the first one is built.
        if (activityOverlays.isEmpty()) {
            int uid = NetSpeedOverlay.uid;
            AppContextHolder.snapshotTraffic();
        }
        View decorView = activity.getWindow().getDecorView();
        // If the decor view is not a FrameLayout, nothing is attached and the maps stay untouched.
        FrameLayout frameLayout = decorView instanceof FrameLayout ? (FrameLayout) decorView : null;
        if (frameLayout == null) {
            return;
        }
        // Bottom-start bar that hosts the per-activity overlays
        Object obj = activityBars.get(activity);
        if (obj == null) {
            screenScale = AppContextHolder.getScreenScale();
            LinearLayout linearLayout = new LinearLayout(frameLayout.getContext());
            // Orientation 0 is horizontal, so the overlays line up side by side.
            linearLayout.setOrientation(0);
            // Made non-focusable so the bar cannot take focus.
            linearLayout.setFocusable(false);
            linearLayout.setFocusableInTouchMode(false);
            // -2 is WRAP_CONTENT, and 8388691 is START (8388611) combined with BOTTOM (80).
            ViewGroup.MarginLayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2, 8388691);
            // The margin is 4 scaled units, e.g. a scale of 2.0 gives 8 px on every side.
            int i = (int) (4 * screenScale);
            layoutParams.setMargins(i, i, i, i);
            frameLayout.addView(linearLayout, layoutParams);
            activityBars.put(activity, linearLayout);
            obj = linearLayout;
        }
        LinearLayout linearLayout2 = (LinearLayout) obj;
        Object obj2 = activityControllers.get(activity);
        if (obj2 == null) {
            obj2 = new SystemInfoOverlay(linearLayout2);
            activityControllers.put(activity, obj2);
        }
        ((SystemInfoOverlay) obj2).refresh();
        Object obj3 = activityOverlays.get(activity);
        if (obj3 == null) {
            obj3 = new NetSpeedOverlay(linearLayout2);
            activityOverlays.put(activity, obj3);
        }
        ((NetSpeedOverlay) obj3).start();
        Object obj4 = activityHandlers.get(activity);
        if (obj4 == null) {
            obj4 = new ClockOverlay(activity, frameLayout);
            activityHandlers.put(activity, obj4);
        }
        ((ClockOverlay) obj4).remove();
        Object obj5 = activityPanels.get(activity);
        if (obj5 == null) {
            obj5 = new HintBannerOverlay(activity, frameLayout);
            activityPanels.put(activity, obj5);
        }
        ((HintBannerOverlay) obj5).scheduleHide();
        MainHandler.attachTo(activity);
    }
}
