package com.elvetix.bt;

import app.core.AccountStore;
import app.core.ActiveRegion;
import app.core.ActionTask2;
import app.core.AppPrefs;
import app.core.AppContextHolder;
import app.core.BadgeUpdater;
import app.core.BannerView;
import app.core.BitmapOptionsDecoder;
import app.core.DeferredDialogTask;
import app.core.GamepadInput;
import app.core.GlobalFocusWatcher;
import app.core.InstallerHelper;
import app.core.KidsMode;
import app.core.LocaleUtils2;
import app.core.OverlayLoader;
import app.core.ResultCallback6;
import app.core.ResultListener2;
import app.core.ScheduledTask;
import app.core.UtilsKt;
import app.core.ViewUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen and launcher: a sidebar of tabs on the left (home feed, dynamics, following,
 * history, live, series, profile, search, settings, in the saved order, without the ones switched
 * off) and the selected tab's view beside it. It opens on the tab the start-page setting names.
 * Before the first layout the startup agreement, and when an app lock is set the passcode, must be
 * passed; both end in {@link #buildLayout}.
 */
public final class NativeMainActivity extends Activity {
    /** Tabs whose views are built right after the start tab, so switching to them is instant. */
    public static final Set preloadTabIndices = Collections.unmodifiableSet(new LinkedHashSet(java.util.Arrays.asList(0, 1)));

    /** Tab indices, which are also the indices into AppPrefs.sidebarIds. */
    public static final int TAB_HOME = 0;
    public static final int TAB_SEARCH = 7;
    public static final int TAB_SETTINGS = 8;
    public static final int TAB_COUNT = 9;
    private static final String STATE_CURRENT_TAB = "current_tab";

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final View[] tabViews = new View[TAB_COUNT];
    /** The sidebar item of each tab; null for a tab that is switched off. */
    public FrameLayout[] sidebarItems;
    public LinearLayout sidebarItemsContainer;
    /** The gap kept under the last sidebar item; the reorder helper removes it while moving. */
    public View sidebarSpacer;
    /** The window area of the display cutout the sidebar keeps clear of; null when none. */
    public Rect sidebarBounds;
    public FrameLayout contentContainer;
    /** The pull-to-refresh layout around the content (MainActivityAction 7 ends a pull in progress). */
    public app.core.PullRefreshLayout swipeRefresh;
    public BannerView updateBanner;
    public int currentTab = -1;
    /** The tab the sidebar reorder helper is moving, or -1. */
    public int pendingTabIndex = -1;
    /** Set once the layout is built. */
    public boolean initialized;
    /** Set once the startup focus and banners have been handled. */
    public boolean startupDone;
    /** Set when a pull-to-refresh gesture cancelled the list's touch; no focus target then. */
    public boolean touchConsumed;
    public boolean updateCheckStarted;
    /** The kids-mode lock state the sidebar was last built for; null before the first check. */
    public Boolean lastFocusResult;
    /** A search keyword to put into the search tab once it is shown. */
    public String pendingSearchKeyword;
    /** Where the focus is: sidebar, a page's tab row, or content. */
    public ActiveRegion activeRegion = ActiveRegion.SIDEBAR;
    /** The unread badges of the sidebar; polls while the screen is in the foreground. */
    public BadgeUpdater badges;

    /** The sidebar reorder (MainActivityAction 20), made on first use. */
    private app.core.RotatingFocusController reorder;
    /** The file chooser of exports, imports and picked images (MainActivityAction 6), made on first use. */
    private app.core.DocumentPicker documentPicker;

    private FrameLayout root;
    private ScrollView sidebarScroll;
    private int restoredTab = -1;
    private boolean restored;

    @Override
    public final void attachBaseContext(Context context) {
        UtilsKt.checkParameterIsNotNull("newBase", context);
        super.attachBaseContext(LocaleUtils2.wrapContext(context));
    }

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        UtilsKt.checkParameterIsNotNull("event", motionEvent);
        return GamepadInput.handleMotionEvent(this, motionEvent)
                || ViewUtils.handleGenericMotion(this, motionEvent)
                || super.dispatchGenericMotionEvent(motionEvent);
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        UtilsKt.checkParameterIsNotNull("event", keyEvent);
        if (GamepadInput.handleKeyEvent(this, keyEvent)) {
            return true;
        }
        // While a sidebar item is being moved, the keys move it; the key that ends the move is
        // not passed on when released.
        if (reorder != null && reorder.running) {
            reorder.onKey(keyEvent.getKeyCode(), keyEvent);
            return true;
        }
        if (reorder != null && keyEvent.getAction() == KeyEvent.ACTION_UP && reorder.consumePendingClick()) {
            return true;
        }
        // Back from a tab's content goes to the focused views and their page (a menu is closed, a folder left, a
        // selection ended), then to the sidebar; back on the sidebar leaves.
        if (initialized && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0
                && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ESCAPE)) {
            View focused = getCurrentFocus();
            if (focused != null && !isSidebarItem(focused) && contentContainer != null && isDescendant(contentContainer, focused)) {
                if (getWindow().superDispatchKeyEvent(keyEvent)) return true;
                for (View v = focused; v != contentContainer; v = (View) v.getParent()) {
                    if (v instanceof app.core.ContentView && ((app.core.ContentView) v).handleBack()) return true;
                }
                focusSidebar();
                return true;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        ViewUtils.setupWindow(this);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Raw device metrics are cached only once, while screenWidthPx is still 0, before any
        // activity overrides density below.
        if (AppContextHolder.screenWidthPx == 0) {
            AppContextHolder.screenDensity = displayMetrics.density;
            AppContextHolder.densityDpi = displayMetrics.densityDpi;
            AppContextHolder.screenWidthPx = displayMetrics.widthPixels;
        }
        // Scale density so the layout is laid out against a 960-unit-wide screen
        float f = AppContextHolder.screenWidthPx / 960.0f;
        displayMetrics.density = f;
        displayMetrics.scaledDensity = f;
        displayMetrics.densityDpi = (int) (f * 160);
        root = new FrameLayout(this);
        setContentView(root);
        updateBackground();
        restored = bundle != null;
        restoredTab = bundle != null ? bundle.getInt(STATE_CURRENT_TAB, -1) : -1;
        // A search handed over by the system (the launcher's search) opens the search tab.
        String keyword = getIntent() != null ? getIntent().getStringExtra(SearchManager.QUERY) : null;
        if (keyword != null && keyword.length() > 0) {
            pendingSearchKeyword = keyword;
        }
        // The agreement comes first; the passcode is asked only once it is accepted. Either one
        // builds the layout when passed.
        if (!AppPrefs.isStartupAgreementAccepted()) {
            uiHandler.post(new DeferredDialogTask(this, restored, 0));
        } else if (AppPrefs.appLockHash().length() > 0) {
            uiHandler.post(new DeferredDialogTask(this, restored, 1));
        } else {
            buildLayout(restored);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        if (!resultHandler().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The sidebar reorder: long press on an item starts moving it (ActionTask4 kind 1). */
    public final app.core.RotatingFocusController keyHandler() {
        if (reorder == null) {
            reorder = (app.core.RotatingFocusController) new app.core.MainActivityAction(this, 20).invoke();
        }
        return reorder;
    }

    /** The document picker the local-favourites export/import and the background image use. */
    public final app.core.DocumentPicker resultHandler() {
        if (documentPicker == null) {
            documentPicker = (app.core.DocumentPicker) new app.core.MainActivityAction(this, 6).invoke();
        }
        return documentPicker;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_CURRENT_TAB, currentTab);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (badges != null) {
            badges.start();
        }
    }

    @Override
    public final void onPause() {
        if (badges != null) {
            badges.stop();
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        if (badges != null) {
            badges.stop();
            badges.executor.shutdownNow();
        }
        super.onDestroy();
    }

    /**
     * Builds the sidebar and the content area and shows the start tab: the tab shown before a
     * restart when restored, else the one the start-page setting names. A second call rebuilds
     * nothing.
     */
    public final void buildLayout(boolean restoredState) {
        if (initialized) {
            return;
        }
        initialized = true;
        float scale = AppContextHolder.getScreenScale();
        int sidebarWidth = (int) (128 * scale);

        sidebarScroll = new ScrollView(this);
        sidebarScroll.setVerticalScrollBarEnabled(false);
        sidebarScroll.setFillViewport(true);
        sidebarScroll.setFocusable(false);
        sidebarItemsContainer = new LinearLayout(this);
        sidebarItemsContainer.setOrientation(LinearLayout.VERTICAL);
        sidebarItemsContainer.setGravity(Gravity.CENTER_VERTICAL);
        sidebarScroll.addView(sidebarItemsContainer, new FrameLayout.LayoutParams(-1, -2));
        root.addView(sidebarScroll, new FrameLayout.LayoutParams(sidebarWidth, -1, Gravity.START));

        contentContainer = new FrameLayout(this);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        contentParams.setMarginStart(sidebarWidth);
        // A pull on the current tab's list refreshes it (targets: MainActivityAction 21, refresh: 22).
        swipeRefresh = new app.core.PullRefreshLayout(this, new app.core.MainActivityAction(this, 21), new app.core.MainActivityAction(this, 22));
        swipeRefresh.addView(contentContainer, new FrameLayout.LayoutParams(-1, -1));
        root.addView(swipeRefresh, contentParams);

        updateBanner = new BannerView(this);
        root.addView(updateBanner, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL));

        badges = new BadgeUpdater(this);
        rebuildSidebar();
        root.getViewTreeObserver().addOnGlobalFocusChangeListener(new GlobalFocusWatcher(this));

        int startTab = restoredState && restoredTab >= 0 ? restoredTab : AppPrefs.sidebarIds.indexOf(AppPrefs.defaultStartPage());
        ArrayList visible = getVisibleTabs();
        if (!visible.contains(startTab)) {
            startTab = visible.isEmpty() ? TAB_SETTINGS : ((Number) visible.get(0)).intValue();
        }
        selectTab(startTab, false);
        // The memory saver (tab switch policy 2) keeps only the shown page.
        if (!AppPrefs.isTabSwitchAlternate()) {
            for (Object tab : preloadTabIndices) {
                int index = ((Number) tab).intValue();
                if (visible.contains(index)) {
                    ensureTabView(index);
                }
            }
        }
        // Startup focus, the startup banners and the emergency notice run once the views are laid
        // out.
        contentContainer.post(new ActionTask2(this, startTab, AppPrefs.isTabSwitchAlternate(), 1));
        if (KidsMode.isTimeLimitEnabled()) {
            uiHandler.post(new ScheduledTask(9, this));
        }
        startUpdateCheckIfDue();
        badges.start();
        if (pendingSearchKeyword != null && sidebarItems[TAB_SEARCH] != null) {
            contentContainer.post(new app.core.ActivityRunnable(this, 0));
        }
    }

    /**
     * The automatic update check runs at most once per the chosen number of days (0 turns it
     * off), in the background; when it ends the settings item shows whether an update is waiting.
     */
    private void startUpdateCheckIfDue() {
        InstallerHelper helper = InstallerHelper.INSTANCE;
        helper.ensureInitialized(this);
        int days = helper.getAutoCheckIntervalDays();
        SharedPreferences prefs = helper.prefs;
        long lastCheck = prefs != null ? prefs.getLong("update_last_check_time", 0L) : 0L;
        if (days <= 0 || updateCheckStarted || System.currentTimeMillis() - lastCheck < days * 86_400_000L) {
            refreshSettingsBadge(false);
            return;
        }
        updateCheckStarted = true;
        new Thread(new app.core.ActivityRunnable(this, 3), "UpdateCheck").start();
    }

    /** The sidebar entries that are switched on, as tab indices in the saved order. */
    public static ArrayList getVisibleTabs() {
        Set enabled = AppPrefs.enabledSidebar();
        List order = AppPrefs.orderedList("sidebar_order", AppPrefs.sidebarIds);
        ArrayList tabs = new ArrayList();
        for (Object id : order) {
            if (enabled.contains(id)) {
                int index = AppPrefs.sidebarIds.indexOf(id);
                if (index >= 0) {
                    tabs.add(index);
                }
            }
        }
        return tabs;
    }

    public static boolean isTabVisible(int tab) {
        return getVisibleTabs().contains(tab);
    }

    /** The tab's id in AppPrefs.sidebarIds, as stored in the sidebar order. */
    public static String getTabName(int tab) {
        return (String) AppPrefs.sidebarIds.get(tab);
    }

    /** The first RecyclerView under container, depth first, or null. */
    public static View findFirstRecyclerView(FrameLayout container) {
        return findRecycler(container);
    }

    private static View findRecycler(View view) {
        if (view instanceof RecyclerView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findRecycler(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String getTabLabel(int tab) {
        switch (tab) {
            case 0: return getString(R.string.sidebar_label_home);
            case 1: return getString(R.string.sidebar_label_dynamic);
            case 2: return getString(R.string.sidebar_label_following);
            case 3: return getString(R.string.sidebar_label_history);
            case 4: return getString(R.string.sidebar_label_live);
            case 5: return getString(R.string.sidebar_label_pgc);
            case 6: return getString(R.string.sidebar_label_profile);
            case 7: return getString(R.string.sidebar_label_search);
            default: return getString(R.string.sidebar_label_settings);
        }
    }

    /** Rebuilds the sidebar items from the saved order and the switched-on tabs. */
    public final void rebuildSidebar() {
        LinearLayout container = sidebarItemsContainer;
        if (container == null) {
            return;
        }
        container.removeAllViews();
        sidebarItems = new FrameLayout[TAB_COUNT];
        for (Object tab : getVisibleTabs()) {
            int index = ((Number) tab).intValue();
            FrameLayout item = createSidebarItem(index);
            sidebarItems[index] = item;
            container.addView(item);
        }
        sidebarSpacer = new View(this);
        container.addView(sidebarSpacer, new LinearLayout.LayoutParams(-1, (int) (16 * AppContextHolder.getScreenScale())));
        resizeSidebarItems();
        layoutSidebarItems();
    }

    private FrameLayout createSidebarItem(final int tab) {
        FrameLayout item = new FrameLayout(this);
        item.setFocusable(true);
        item.setFocusableInTouchMode(false);
        item.setClickable(true);
        item.setTag("sidebar_item");
        TextView label = new TextView(this);
        label.setText(getTabLabel(tab));
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setDuplicateParentStateEnabled(true);
        item.addView(label, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER_VERTICAL));
        item.setOnFocusChangeListener((v, hasFocus) -> {
            styleSidebarItem(tab);
            // Tab switch policy 1 switches on click only; the others follow the focus.
            if (hasFocus && AppPrefs.tabSwitchPolicy() != 1 && currentTab != tab) {
                selectTab(tab, false);
            }
        });
        item.setOnClickListener(v -> {
            if (currentTab != tab) {
                selectTab(tab, false);
            } else {
                focusTabContent(tab);
            }
        });
        item.setOnLongClickListener(v -> {
            new app.core.ActionTask4(this, tab, 1).invoke();
            return true;
        });
        item.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (currentTab != tab) {
                    selectTab(tab, false);
                }
                return focusPageTab(tab) || focusTabContent(tab) || requestContentFocus();
            }
            return false;
        });
        return item;
    }

    private void styleSidebarItem(int tab) {
        FrameLayout[] items = sidebarItems;
        FrameLayout item = items != null ? items[tab] : null;
        if (item == null) {
            return;
        }
        int accent = AppPrefs.isLightTheme() ? AppPrefs.darkenColor(AppPrefs.themeColor()) : AppPrefs.themeColor();
        TextView label = (TextView) item.getChildAt(0);
        boolean focused = item.hasFocus();
        boolean selected = tab == currentTab;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * AppContextHolder.getScreenScale());
        background.setColor(focused ? accent : 0);
        item.setBackground(background);
        label.setTextColor(focused ? -1 : selected ? accent : (AppPrefs.isLightTheme() ? -1728053248 : -1275068417));
        label.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /** Applies the sizes that follow the screen scale and the app font scale to every item. */
    public final void resizeSidebarItems() {
        FrameLayout[] items = sidebarItems;
        if (items == null) {
            return;
        }
        float scale = AppContextHolder.getScreenScale();
        int padH = (int) (16 * scale);
        int padV = (int) (10 * scale);
        int margin = (int) (4 * scale);
        for (int tab = 0; tab < items.length; tab++) {
            FrameLayout item = items[tab];
            if (item == null) {
                continue;
            }
            item.setPadding(padH, padV, padH, padV);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.setMargins(margin * 2, margin, margin * 2, margin);
            item.setLayoutParams(params);
            ViewUtils.setTextSize((float) (16 * AppPrefs.appFontScale()), (TextView) item.getChildAt(0));
            styleSidebarItem(tab);
        }
    }

    /** Keeps the sidebar clear of the display cutout recorded in sidebarBounds. */
    public final void layoutSidebarItems() {
        LinearLayout container = sidebarItemsContainer;
        if (container == null) {
            return;
        }
        Rect bounds = sidebarBounds;
        int top = 0;
        int bottom = 0;
        if (bounds != null) {
            int[] location = new int[2];
            container.getLocationInWindow(location);
            int middle = location[1] + container.getHeight() / 2;
            // A cutout in the upper half pushes the items down, one in the lower half up.
            if (bounds.centerY() < middle) {
                top = Math.max(0, bounds.bottom - location[1]);
            } else {
                bottom = Math.max(0, location[1] + container.getHeight() - bounds.top);
            }
        }
        container.setPadding(0, top, 0, bottom);
    }

    /**
     * Shows tab: builds its view the first time, hides the others, and restyles the sidebar.
     * With tab switch policy 2 (memory saver) the previous tab's view is released.
     */
    public final void selectTab(int tab, boolean focusContent) {
        if (tab < 0 || tab >= TAB_COUNT || contentContainer == null) {
            return;
        }
        int previous = currentTab;
        currentTab = tab;
        View view = ensureTabView(tab);
        for (int i = 0; i < TAB_COUNT; i++) {
            View other = tabViews[i];
            if (other != null) {
                other.setVisibility(i == tab ? View.VISIBLE : View.GONE);
            }
        }
        if (previous >= 0 && previous != tab && AppPrefs.isTabSwitchAlternate()) {
            View old = tabViews[previous];
            if (old != null) {
                contentContainer.removeView(old);
                tabViews[previous] = null;
            }
        }
        if (previous >= 0) {
            styleSidebarItem(previous);
        }
        styleSidebarItem(tab);
        if (tab == TAB_SEARCH && pendingSearchKeyword != null) {
            contentContainer.post(new app.core.ActivityRunnable(this, 4));
        }
        if (focusContent) {
            view.post(() -> focusTabContent(tab));
        }
    }

    /**
     * The tab's view, created and added to the content area the first time. Until the tab's
     * own view joins the main screen, a tab shows an empty page.
     */
    private View ensureTabView(int tab) {
        View view = tabViews[tab];
        if (view == null) {
            View page = createTabView(tab);
            page.setTag("tab_" + getTabName(tab));
            page.setVisibility(tab == currentTab ? View.VISIBLE : View.GONE);
            contentContainer.addView(page, new FrameLayout.LayoutParams(-1, -1));
            tabViews[tab] = page;
            view = page;
        }
        return view;
    }

    /**
     * A new view for tab: each page's fallback focus is the sidebar (MainActivityAction 11); the
     * profile's account change rebuilds the tabs and the sidebar's account item (12); home, feed
     * and history send their notices to the update banner. The pages whose selectTab loads only on
     * a switch (home, feed, history, live, series) start loading their first list here.
     */
    private View createTabView(int tab) {
        switch (tab) {
            case TAB_HOME: {
                app.core.HomeTabView home = new app.core.HomeTabView(this, new app.core.MainActivityAction(this, 11),
                        new app.core.ClickAction2(updateBanner));
                if (!home.tabs.isEmpty()) {
                    // Shown as a switch to it shows a tab: the list stored at the last start when
                    // there is one, else a load.
                    int start = home.currentIndex;
                    home.currentIndex = -1;
                    home.selectTab(start);
                }
                return home;
            }
            case 1: {
                app.core.DynamicFeedView feed = new app.core.DynamicFeedView(this, new app.core.MainActivityAction(this, 11),
                        new app.core.ClickAction2(updateBanner));
                feed.loadTab();
                return feed;
            }
            case 2:
                return new app.core.FollowingView(this, new app.core.MainActivityAction(this, 11));
            case 3: {
                app.core.HistorySidebarView history = new app.core.HistorySidebarView(this, new app.core.MainActivityAction(this, 11),
                        new app.core.ClickAction2(updateBanner), new app.core.AccountCheck(this, 3));
                // Its first page is shown and loaded as a switch to it shows it, once it is attached
                // (the page's sync stops at once while it is not).
                int first = history.selectedTab;
                history.selectedTab = -1;
                history.post(() -> history.selectTab(first));
                return history;
            }
            case 4: {
                app.core.CategoryPanel live = new app.core.CategoryPanel(this, new app.core.MainActivityAction(this, 11));
                live.loadPage(live.selectedIndex, true);
                return live;
            }
            case 5: {
                app.core.PgcHomeView series = new app.core.PgcHomeView(this, new app.core.MainActivityAction(this, 11));
                series.ensureContent();
                return series;
            }
            case 6:
                return new app.core.ProfileView(this, new app.core.MainActivityAction(this, 11),
                        new app.core.MainActivityAction(this, 12));
            case TAB_SEARCH:
                return new app.core.BlurContainer(this, new app.core.MainActivityAction(this, 11));
            case TAB_SETTINGS: {
                app.core.SettingsPanel2 settings = new app.core.SettingsPanel2(this);
                settings.navigator = new app.core.MainActivityAction(this, 11);
                return settings;
            }
            default:
                return new FrameLayout(this);
        }
    }

    /** Records where the focus went and tells the tab pages, which style their tabs after it. */
    public final void setActiveRegion(ActiveRegion region) {
        if (activeRegion == region) {
            return;
        }
        activeRegion = region;
        for (View view : tabViews) {
            if (view instanceof ResultListener2) {
                ((ResultListener2) view).onResult(region);
            }
        }
    }

    /** The overlay state of the current tab's page, or null when the page has none. */
    public final OverlayLoader getCurrentTabState() {
        View view = currentTab >= 0 ? tabViews[currentTab] : null;
        return view instanceof ResultCallback6 ? ((ResultCallback6) view).getState() : null;
    }

    /** Moves the focus to the current tab's sidebar item. */
    public final void focusSidebar() {
        FrameLayout[] items = sidebarItems;
        if (items == null) {
            return;
        }
        int tab = currentTab;
        FrameLayout item = tab >= 0 ? items[tab] : null;
        if (item == null) {
            for (FrameLayout candidate : items) {
                if (candidate != null) {
                    item = candidate;
                    break;
                }
            }
        }
        if (item != null) {
            item.requestFocus();
        }
    }

    /** Focuses the first focusable view of tab's page; false when it has none. */
    public final boolean focusTabContent(int tab) {
        View view = tab >= 0 && tab < TAB_COUNT ? tabViews[tab] : null;
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        ArrayList focusables = view.getFocusables(View.FOCUS_FORWARD);
        for (Object candidate : focusables) {
            if (((View) candidate).requestFocus()) {
                return true;
            }
        }
        return false;
    }

    /** Lets the content area take the focus itself; false when nothing in it can. */
    public final boolean requestContentFocus() {
        FrameLayout container = contentContainer;
        return container != null && container.requestFocus(View.FOCUS_RIGHT);
    }

    /**
     * After a focus move into the content, checks once the views are laid out that the focus
     * really is in anchor (when inContent) and puts it back on tab's sidebar item otherwise.
     */
    public final void scheduleFocusRestore(int tab, FrameLayout anchor, boolean inContent) {
        anchor.postDelayed(() -> {
            View focused = getCurrentFocus();
            boolean ok = focused != null && (inContent ? isDescendant(anchor, focused) : focused == anchor);
            if (!ok) {
                FrameLayout[] items = sidebarItems;
                if (items != null && items[tab] != null) {
                    items[tab].requestFocus();
                }
            }
        }, 300L);
    }

    /** The view that should take the focus: the focused content view, else the sidebar item. */
    public final View findFocusTarget() {
        View focused = getCurrentFocus();
        if (focused != null && contentContainer != null && isDescendant(contentContainer, focused)) {
            return focused;
        }
        FrameLayout[] items = sidebarItems;
        return items != null && currentTab >= 0 ? items[currentTab] : null;
    }

    /** The startup focus "tab": the tab is shown with the focus on its page's tab row, or on its sidebar item. */
    public final void refreshCurrentTab(int tab) {
        if (tab != currentTab) {
            selectTab(tab, false);
        }
        FrameLayout[] items = sidebarItems;
        if (!focusPageTab(tab) && items != null && items[tab] != null) {
            items[tab].requestFocus();
        }
    }

    /** Focuses the current tab of tab's page where the page has a tab row (RIGHT from the sidebar, start focus "tab"). */
    public final boolean focusPageTab(int tab) {
        View page = tabViews[tab];
        if (page instanceof app.core.HomeTabView) {
            ((app.core.HomeTabView) page).focusCurrentTab();
        } else if (page instanceof app.core.DynamicFeedView) {
            ((app.core.DynamicFeedView) page).focusCurrentTab();
        } else if (page instanceof app.core.CategoryPanel) {
            ((app.core.CategoryPanel) page).focusSelectedTab();
        } else if (page instanceof app.core.HistorySidebarView) {
            return ((app.core.HistorySidebarView) page).focusSelectedTab();
        } else if (page instanceof app.core.PgcHomeView) {
            ((app.core.PgcHomeView) page).focusFirstCategory();
        } else if (page instanceof app.core.FollowingView) {
            ((app.core.FollowingView) page).focusTab();
        } else {
            return page instanceof app.core.ProfileView && (Boolean) ((app.core.ProfileView) page).focusCurrentTab();
        }
        return true;
    }

    /** Drops tab's page so that it is built again, at once when it is the current tab. */
    public final void refreshTabContent(int tab) {
        View view = tabViews[tab];
        if (view != null) {
            contentContainer.removeView(view);
            tabViews[tab] = null;
        }
        if (tab == currentTab) {
            selectTab(tab, false);
        }
    }

    /**
     * Drops every tab page, as after an account change, and shows the current tab again. The
     * settings page shows nothing of the account and stays: a backup restored from it
     * (TaskRunnable5 10) redraws it with its category and focus. A current page that holds the
     * focus leaves only once its new page has taken it (its tab row, else its first view), so the
     * focus stays on the page and does not fall to the sidebar.
     */
    public final void resetTabs() {
        View focused = currentTab >= 0 && currentTab != TAB_SETTINGS && tabViews[currentTab] != null && tabViews[currentTab].hasFocus() ? tabViews[currentTab] : null;
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            View view = tabViews[tab];
            if (view != null && tab != TAB_SETTINGS) {
                if (view != focused) {
                    contentContainer.removeView(view);
                }
                tabViews[tab] = null;
            }
        }
        if (currentTab >= 0) {
            selectTab(currentTab, false);
        }
        if (focused != null) {
            if (!focusPageTab(currentTab)) {
                focusTabContent(currentTab);
            }
            contentContainer.removeView(focused);
        }
        updateAccountViews();
    }

    /** Refreshes the account-dependent parts of the sidebar. */
    public final void updateAccountViews() {
        loadSidebarAvatar();
        refreshBadges();
    }

    /** Account info is loaded again when forced or when the active session is gone. */
    public final void loadUserInfo(boolean force) {
        if (force || AccountStore.isActiveSessionExpired()) {
            updateAccountViews();
        }
    }

    /** The profile item shows the active account's name, or the profile label when logged out. */
    public final void loadSidebarAvatar() {
        FrameLayout[] items = sidebarItems;
        FrameLayout profile = items != null ? items[6] : null;
        if (profile == null) {
            return;
        }
        SharedPreferences prefs = AccountStore.getActivePrefs();
        String name = prefs != null && !AccountStore.isActiveSessionExpired() ? prefs.getString("uname", null) : null;
        ((TextView) profile.getChildAt(0)).setText(name != null && name.length() > 0 ? name : getTabLabel(6));
    }

    /**
     * Restyles every sidebar item, so the marks follow the current state: a dot on the following
     * feed for new posts, on live for followed users live now, on the profile for unread
     * messages or followed collections with new items.
     */
    public final void refreshBadges() {
        FrameLayout[] items = sidebarItems;
        if (items == null) {
            return;
        }
        for (int tab = 0; tab < items.length; tab++) {
            styleSidebarItem(tab);
        }
        BadgeUpdater state = badges;
        boolean on = state != null && AppPrefs.isBadgeHintsEnabled();
        markSidebarItem(1, on && (state.dynamicUnread > 0 || !state.entries.isEmpty()));
        markSidebarItem(4, on && state.count > 0);
        markSidebarItem(6, on && (state.liveUnread > 0 || state.otherUnread > 0));
    }

    private void markSidebarItem(int tab, boolean marked) {
        FrameLayout item = sidebarItems != null ? sidebarItems[tab] : null;
        if (item == null) {
            return;
        }
        TextView label = (TextView) item.getChildAt(0);
        String text = label.getText().toString();
        if (text.endsWith(" \u2022")) {
            text = text.substring(0, text.length() - 2);
        }
        label.setText(marked ? text + " \u2022" : text);
    }

    /** The unread badges (null before the layout is built). */
    public final BadgeUpdater liveState() {
        return badges;
    }

    /** The unread badges, as the feed page clears the new-post count. */
    public final BadgeUpdater getForegroundState() {
        return badges;
    }

    /** Marks the settings item while a found update has not been looked at. */
    public final void refreshSettingsBadge(boolean animate) {
        FrameLayout[] items = sidebarItems;
        FrameLayout settings = items != null ? items[TAB_SETTINGS] : null;
        if (settings == null) {
            return;
        }
        TextView label = (TextView) settings.getChildAt(0);
        String text = getTabLabel(TAB_SETTINGS);
        label.setText(InstallerHelper.INSTANCE.hasUnseenUpdate(this) ? text + " \u2022" : text);
        if (animate) {
            settings.setAlpha(0.4f);
            settings.animate().alpha(1.0f).setDuration(200L).start();
        }
    }

    /**
     * Hands the foreground back to a player still open in another task of the app, as after the
     * app was left from the player and started again from the launcher.
     */
    public final void returnToPlayerActivity() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || Build.VERSION.SDK_INT < 23) {
            return;
        }
        for (ActivityManager.AppTask task : manager.getAppTasks()) {
            ComponentName top;
            try {
                top = task.getTaskInfo().topActivity;
            } catch (RuntimeException e) {
                continue;
            }
            if (top != null && top.getClassName().endsWith("PlayerActivity") && task.getTaskInfo().taskId != getTaskId()) {
                task.moveToFront();
                return;
            }
        }
    }

    /** Re-applies the per-activity overlays, as after a clock setting changed. */
    public final void releaseActivityRef() {
        BTApp app = BTApp.instance;
        if (app != null) {
            app.attachActivityComponents(this);
        }
    }

    public final void applyBackgroundColor(int color) {
        if (root != null) {
            root.setBackgroundColor(color);
        }
    }

    /** The custom background image when one is chosen, else the theme's background colour. */
    public final void updateBackground() {
        if (AppPrefs.getIntPref("custom_background_mode", 0) != 0) {
            applyCustomBackground();
        } else {
            applyBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
        }
    }

    /** Shows the image the user picked (custom_background_mode 3) behind the whole screen. */
    public final void applyCustomBackground() {
        String path = AppPrefs.getStringPref("custom_background_user_path", "");
        Bitmap bitmap = null;
        if (AppPrefs.getIntPref("custom_background_mode", 0) == 3 && path != null && path.length() > 0 && new File(path).isFile()) {
            bitmap = BitmapFactory.decodeFile(path);
        }
        if (bitmap == null) {
            applyBackgroundColor(AppPrefs.isLightTheme() ? -1184016 : AppPrefs.mainBackgroundColor());
            return;
        }
        if (root != null) {
            root.setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Decodes a picked image, scaled down to about the screen's size, and saves it as the custom
     * background (files/custom_background.jpg); null when it cannot be decoded or saved.
     */
    public final File saveImageFile(BitmapOptionsDecoder decoder) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decoder.invoke(bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int target = Math.max(metrics.widthPixels, metrics.heightPixels);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= target) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = (Bitmap) decoder.invoke(options);
        if (bitmap == null) {
            return null;
        }
        File file = new File(getFilesDir(), "custom_background.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file : null;
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
    }

    /** Clears view's own background while a custom background image is shown, so it shows through. */
    public final void transparentizeIfWallpaper(View view) {
        if (AppPrefs.getIntPref("custom_background_mode", 0) == 3) {
            view.setBackgroundColor(0);
        }
    }

    /** Applies the fading-edge and scrollbar settings to every list of the tabs. */
    public final void applyRecyclerLayout() {
        boolean fading = AppPrefs.getBoolPref("fading_edge_enabled", false);
        boolean scrollbarAlways = AppPrefs.getBoolPref("scrollbar_always_visible", false);
        for (View view : tabViews) {
            forEachRecycler(view, recycler -> {
                recycler.setVerticalFadingEdgeEnabled(fading);
                recycler.setScrollbarFadingEnabled(!scrollbarAlways);
            });
        }
    }

    /** Rebinds every list of the tabs, as after a display setting changed. */
    public final void refreshAdapters() {
        for (View view : tabViews) {
            forEachRecycler(view, recycler -> {
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    private interface RecyclerAction {
        void apply(RecyclerView recycler);
    }

    private static void forEachRecycler(View view, RecyclerAction action) {
        if (view instanceof RecyclerView) {
            action.apply((RecyclerView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                forEachRecycler(group.getChildAt(i), action);
            }
        }
    }

    private boolean isSidebarItem(View view) {
        FrameLayout[] items = sidebarItems;
        if (items != null) {
            for (FrameLayout item : items) {
                if (item == view) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isDescendant(View ancestor, View view) {
        View current = view;
        while (current != null) {
            if (current == ancestor) {
                return true;
            }
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        return false;
    }
}
