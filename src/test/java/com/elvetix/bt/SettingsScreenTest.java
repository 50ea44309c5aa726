package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import app.core.AppPrefs;
import app.core.HomeTabView;
import app.core.ItemRegistry;
import app.core.KidsMode;
import app.core.LocaleUtils2;
import app.core.MourningModeManager;
import app.core.Plugin;
import app.core.PluginConfigServer;
import app.core.PluginPrefs;
import app.core.RegionEntry;
import app.core.RegionUnlockPlugin;
import app.core.SponsorBlockPlugin;
import app.core.SettingsPanel2;
import app.core.TitleShieldConfig;
import app.core.TitleShieldPlugin;
import app.core.ViewUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen as the main screen's sidebar opens it: its categories, its search, and
 * each kind of row changing what the app reads. AppPrefs' file is opened once per process, so
 * the second test sees what the first stored, as after a restart.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public final class SettingsScreenTest {

    private static ActivityController<NativeMainActivity> controller;

    /** The settings changed here stay with AppPrefs' file for the JVM: the next classes start from the defaults. */
    @AfterClass
    public static void resetSettings() {
        AppPrefs.prefs.edit().clear().commit();
    }

    private static NativeMainActivity launch() {
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(NativeMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        idle();
        return controller.get();
    }

    private static SettingsPanel2 openSettings() {
        NativeMainActivity main = launch();
        main.sidebarItems[NativeMainActivity.TAB_SETTINGS].performClick();
        idle();
        SettingsPanel2 panel = (SettingsPanel2) main.tabViews[NativeMainActivity.TAB_SETTINGS];
        assertTrue(panel.isShown());
        return panel;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void showCategory(SettingsPanel2 panel, String id) {
        panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf(id)).performClick();
        idle();
    }

    /** The first text view under view that matches, or null. */
    public static TextView find(View view, java.util.function.Predicate<TextView> match) {
        if (view instanceof TextView && match.test((TextView) view)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The clickable row that holds the text, or null. */
    private static View row(View view, String text) {
        View row = find(view, t -> text.equals(t.getText().toString()));
        while (row != null && !row.isClickable()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Clicks the choice row labelled by string res and picks option index in its popup. */
    private static void choose(SettingsPanel2 panel, int res, int index) {
        row(panel.contentLayout, panel.getContext().getString(res)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        idle();
    }

    @Test
    public void a_sidebarOpensSettingsCategoriesAndSearch() {
        SettingsPanel2 panel = openSettings();
        assertEquals("playback", SettingsPanel2.categoryIds(panel).get(panel.selectedCategory));

        // D-pad down on a category tab moves to the next one; a click shows its page.
        panel.navItems.get(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        idle();
        assertEquals(1, panel.selectedCategory);
        showCategory(panel, "interface");
        String startPage = panel.getContext().getString(R.string.settings_row_start_page);
        assertNotNull(row(panel.contentLayout, startPage));

        // The search entry above the categories: typed words list the rows of every page.
        panel.navLayout.getChildAt(0).performClick();
        EditText input = (EditText) panel.contentLayout.getChildAt(0);
        input.setText(startPage);
        ViewGroup results = (ViewGroup) panel.contentLayout.getChildAt(1);
        assertEquals(1, results.getChildCount());
        TextView header = (TextView) ((ViewGroup) results.getChildAt(0)).getChildAt(0);
        assertTrue(header.getText().toString().endsWith("→ " + startPage));
        input.setText("zzqx");
        assertEquals(panel.getContext().getString(R.string.settings_search_empty), ((TextView) results.getChildAt(0)).getText().toString());
        // Left from a result leaves the search for the category it came from.
        input.setText(startPage);
        idle();
        results.getChildAt(0).requestFocusFromTouch();
        results.getChildAt(0).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        idle();
        assertEquals(null, panel.contentSession);
        assertNotNull(row(panel.contentLayout, startPage));

        // Choices: start page, UI scale (the sidebar text follows), image cache (after a restart).
        NativeMainActivity main = controller.get();
        float sidebarText = ((TextView) main.sidebarItems[0].getChildAt(0)).getTextSize();
        choose(panel, R.string.settings_row_start_page, new ArrayList(AppPrefs.startPageLabels().keySet()).indexOf("history"));
        assertEquals("history", AppPrefs.defaultStartPage());
        choose(panel, R.string.settings_row_ui_scale, AppPrefs.speedSteps.length - 1);
        assertTrue(AppPrefs.appFontScale() > 1.0);
        assertTrue(((TextView) main.sidebarItems[0].getChildAt(0)).getTextSize() > sidebarText);
        showCategory(panel, "other");
        choose(panel, R.string.settings_row_image_cache, 2);
        assertEquals(AppPrefs.imageCacheCapOptions[2], AppPrefs.imageCacheCapMb());

        // A toggle: the scroll bar of the settings page itself.
        showCategory(panel, "interface");
        row(panel.contentLayout, panel.getContext().getString(R.string.settings_row_scrollbar)).performClick();
        assertFalse(AppPrefs.getBoolPref("scrollbar_enabled", true));
        assertFalse(panel.contentContainer2.isVerticalScrollBarEnabled());

        // A colour swatch: the theme colour is stored and the page's accent text takes it.
        ViewGroup swatches = (ViewGroup) panel.contentLayout.findViewWithTag("color_picker_row");
        List colors = new ArrayList(AppPrefs.themeColorLabels().keySet());
        int index = AppPrefs.themeColor() == ((Number) colors.get(1)).intValue() ? 0 : 1;
        int picked = ((Number) colors.get(index)).intValue();
        swatches.getChildAt(index).performClick();
        assertEquals(picked, AppPrefs.themeColor());
        assertNotNull(find(panel.contentLayout, t -> t.getCurrentTextColor() == AppPrefs.accentColor()));

        // Mourning mode (while the remote config says so) greys the screen; its switch turns it off.
        MourningModeManager.setMourningState(true);
        controller.pause().resume();
        assertEquals(View.LAYER_TYPE_HARDWARE, main.getWindow().getDecorView().getLayerType());
        row(panel.contentLayout, "Mourning").performClick();
        assertFalse(AppPrefs.isMourningEnabled());
        controller.pause().resume();
        assertEquals(View.LAYER_TYPE_NONE, main.getWindow().getDecorView().getLayerType());
        MourningModeManager.setMourningState(false);

        // Language: English is stored, and the screens' contexts are wrapped in it.
        choose(panel, R.string.settings_row_language, 2);
        assertEquals("en", main.getSharedPreferences("app_prefs", 0).getString("app_language", ""));
        assertEquals("en", LocaleUtils2.wrapContext(main).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void b_restartUsesTheStoredStartPageAndImageCache() {
        assertEquals(AppPrefs.imageCacheCapOptions[2] * 1024L * 1024L, Glide.glide.diskCacheSize);
        assertEquals(3, launch().currentTab);
    }

    @Test
    public void c_pluginCardsBackupAndLaunchLog() throws Exception {
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        SharedPreferences prefs = main.getSharedPreferences("app_prefs", 0);
        // One process has one "app_prefs": AppPrefs keeps the file of the first application of
        // this JVM, and the backup restore writes the current application's.
        AppPrefs.prefs = prefs;

        // The plug-ins BTApp registered, one card each (BLana only while discovery is on).
        showCategory(panel, "plugins");
        int cards = 0;
        for (Object plugin : ItemRegistry.instance.items) {
            cards += PluginConfigServer.isPluginEnabled(((Plugin) plugin).getId()) ? 1 : 0;
        }
        assertEquals(cards, panel.pluginRows.size());
        // A click switches the title shield on, the next opens its options; a word typed into
        // the home titles' "+" prompt is stored.
        TitleShieldPlugin shield = (TitleShieldPlugin) ItemRegistry.instance.findById("title_shield");
        View card = row(panel.contentLayout, shield.getName());
        card.performClick();
        assertTrue(PluginPrefs.isPluginEnabled(prefs, "title_shield"));
        card.performClick();
        type(row(panel.contentLayout, "+ " + main.getString(R.string.settings_plugin_ts_add_keyword)), "抽奖");
        assertTrue(shield.config.homeKeywords.contains("抽奖"));
        TitleShieldPlugin reloaded = new TitleShieldPlugin();
        reloaded.loadConfig(prefs);
        assertTrue(reloaded.config.homeKeywords.contains("抽奖"));
        // A regex that does not compile is refused with a hint.
        type(row(panel.contentLayout, "+ " + main.getString(R.string.settings_plugin_ts_add_regex)), "([bad");
        assertFalse(shield.config.homeRegex.contains("([bad"));
        assertEquals(main.getString(R.string.settings_plugin_dm_regex_invalid, "([bad"), ShadowToast.getTextOfLatestToast());
        // Its home words (the phone page edits them) drop matching titles from the home feed.
        shield.saveConfig(prefs, new TitleShieldConfig(new ArrayList(Arrays.asList("外卖")), new ArrayList(), new ArrayList(), new ArrayList(),
                shield.config.articleKeywords, shield.config.articleRegex));
        List kept = ((HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME]).filterBlockedVideos(Arrays.asList(
                ViewUtils.parseVideoItem(new JSONObject().put("title", "外卖神券")), ViewUtils.parseVideoItem(new JSONObject().put("title", "Trains at dawn"))));
        assertEquals(1, kept.size());

        // Region unlock: a server from the add dialog, then its area from the server's menu.
        RegionUnlockPlugin region = (RegionUnlockPlugin) ItemRegistry.instance.findById("region_unlock");
        View regionCard = row(panel.contentLayout, region.getName());
        regionCard.performClick();
        regionCard.performClick();
        row(panel.contentLayout, "+ " + main.getString(R.string.settings_plugin_region_unlock_add)).performClick();
        android.app.AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(add).getView();
        ((EditText) fields.getChildAt(0)).setText("HK");
        ((EditText) fields.getChildAt(1)).setText("https://hk.example.org/");
        add.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        find(panel.contentLayout, t -> t.getText().toString().endsWith("HK  https://hk.example.org")).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(panel.categories.indexOf("hk"));
        assertEquals("hk", ((RegionEntry) region.config.regions.get(0)).area);
        row(panel.contentLayout, main.getString(R.string.settings_plugin_blana_seconds, 5)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(SettingsPanel2.SECONDS_OPTIONS.indexOf(10));
        assertEquals(10, region.config.durationSeconds);

        // Backup of the settings to a file, and restore: a setting changed since comes back.
        showCategory(panel, "other");
        int theme = -298343;
        AppPrefs.putIntPref("theme_color", theme);
        row(panel.contentLayout, main.getString(R.string.settings_row_backup_export)).performClick();
        AppPrefs.putIntPref("theme_color", -10177034);
        row(panel.contentLayout, main.getString(R.string.settings_row_backup_import)).performClick();
        for (int i = 0; i < 100 && AppPrefs.themeColor() != theme; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(theme, AppPrefs.themeColor());

        // The launch log (device page) lists this run, started and not yet left.
        showCategory(panel, "device");
        row(panel.contentLayout, main.getString(R.string.settings_row_launch_log)).performClick();
        assertTrue(panel.popup.isShowing());
        assertNotNull(find(main.getWindow().getDecorView(), t -> t.getText().toString().contains(" → …")));
    }

    @Test
    public void d_kidsModePageStoresItsChoicesBehindAPin() {
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        View window = main.getWindow().getDecorView();
        showCategory(panel, "security");
        row(panel.contentLayout, main.getString(R.string.settings_security_kids_mode)).performClick();
        assertTrue(panel.popup.isShowing());
        // The time limit switch brings the mode row; the duration mode brings its row.
        row(window, main.getString(R.string.settings_security_kids_whitelist)).performClick();
        assertNull(row(window, main.getString(R.string.settings_security_kids_time_mode)));
        row(window, main.getString(R.string.settings_security_kids_time_limit)).performClick();
        idle();
        row(window, main.getString(R.string.settings_security_kids_time_mode)).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        assertTrue(row(window, main.getString(R.string.settings_security_kids_time_mode)).hasFocus());
        // The duration picker: two hours.
        row(window, main.getString(R.string.settings_security_kids_time_duration_value, 1, 0)).performClick();
        android.app.AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.NumberPicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).setValue(2);
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // OK asks for the new PIN; the PIN turns kids mode on with the page's choices.
        row(window, main.getString(R.string.common_ok)).performClick();
        pin("1357", true);
        assertTrue(AppPrefs.isKidsModeEnabled());
        assertTrue(KidsMode.isTimeLimitEnabled());
        assertEquals(1, AppPrefs.getIntPref("kids_time_limit_mode", 0));
        assertEquals(120, AppPrefs.getIntPref("kids_time_duration_min", 0));
        assertFalse(AppPrefs.getBoolPref("kids_whitelist_only_followed", true));
        // Leaving kids mode takes the same PIN: a wrong one is refused.
        row(panel.contentLayout, main.getString(R.string.settings_security_kids_mode)).performClick();
        pin("2468", true);
        assertTrue(AppPrefs.isKidsModeEnabled());
        pin("1357", false);
        assertFalse(AppPrefs.isKidsModeEnabled());
    }

    /** The interface page's sidebar entries and home tabs, switched with the remote's OK, change the sidebar and the home page's tabs. */
    @Test
    public void e_sidebarEntriesAndHomeTabsAreSwitchedOnTheInterfacePage() {
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        main.selectTab(NativeMainActivity.TAB_HOME, false);
        HomeTabView home = (HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME];
        assertFalse(home.tabs.contains(app.core.TabKind.RANKING));
        main.selectTab(1, false);
        app.core.DynamicFeedView feed = (app.core.DynamicFeedView) main.tabViews[1];
        assertNotNull(row(feed.categoryBar, main.getString(R.string.dynamic_tab_gallery)));
        main.selectTab(NativeMainActivity.TAB_SETTINGS, false);
        showCategory(panel, "interface");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        for (int label : new int[] {R.string.sidebar_label_live, R.string.home_category_ranking, R.string.dynamic_tab_gallery}) {
            row(panel.contentLayout, main.getString(label)).requestFocus();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                main.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
            }
        }
        idle();
        assertNull(main.sidebarItems[4]);
        // The entries' order editor, below their chips: OK picks Home, RIGHT moves it past Dynamics, OK drops it.
        ViewGroup chips = (ViewGroup) row(panel.contentLayout, main.getString(R.string.sidebar_label_live)).getParent();
        ViewGroup page = (ViewGroup) chips.getParent();
        ((ViewGroup) page.getChildAt(page.indexOfChild(chips) + 1)).getChildAt(0).requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                main.dispatchKeyEvent(new KeyEvent(action, key));
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
        assertEquals(1, main.sidebarItemsContainer.indexOfChild(main.sidebarItems[NativeMainActivity.TAB_HOME]));
        main.selectTab(NativeMainActivity.TAB_HOME, false);
        assertTrue(home.tabs.contains(app.core.TabKind.RANKING));
        // The feed page, shown again, drops the Pictures tab switched off in its own chips.
        main.selectTab(1, false);
        assertNull(row(feed.categoryBar, main.getString(R.string.dynamic_tab_gallery)));
    }

    /** A key press as the remote sends it: DOWN then UP to the window's focused view; an arrow nothing takes moves the focus. */
    private static void press(NativeMainActivity main, int keyCode) {
        app.core.MainScreenLoggedInTest.press(main.getWindow(), keyCode);
    }

    private static boolean dark(int color) {
        return Color.red(color) + Color.green(color) + Color.blue(color) < 384;
    }

    /** Picks option index of the theme row, opened with the remote, and starts the main screen again. */
    private static SettingsPanel2 chooseTheme(int index) {
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        showCategory(panel, "interface");
        row(panel.contentLayout, main.getString(R.string.settings_row_theme_mode)).requestFocus();
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(index == 1 ? R.string.settings_row_theme_light : R.string.settings_row_theme_dark),
                popup.getListView().getItemAtPosition(index));
        shadowOf(popup).clickOnItem(index);
        idle();
        panel = openSettings();
        showCategory(panel, "interface");
        return panel;
    }

    @Test
    public void e_themeModeOneIsTheGridsLightSurfaceWithDarkText() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        for (int index : new int[] {1, 0}) {
            SettingsPanel2 panel = chooseTheme(index);
            NativeMainActivity main = controller.get();
            assertEquals(index == 1, AppPrefs.isLightTheme());
            // The screen behind the sidebar and the settings is the home grid's surface; the
            // settings rows and the sidebar read on it.
            int grid = ((ColorDrawable) main.tabViews[NativeMainActivity.TAB_HOME].getBackground()).getColor();
            int screen = ((ColorDrawable) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0).getBackground()).getColor();
            assertEquals(grid, screen);
            assertEquals(index == 0, dark(screen));
            TextView label = find(panel.contentLayout, t -> t.getText().toString().equals(main.getString(R.string.settings_row_theme_mode)));
            assertEquals(index == 1, dark(label.getCurrentTextColor()));
            View window = main.getWindow().getDecorView();
            int plain = window.findFocus() == main.sidebarItems[0] ? 1 : 0;
            assertEquals(index == 1, dark(((TextView) main.sidebarItems[plain].getChildAt(0)).getCurrentTextColor()));
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void f_pluginOptionsKeepTheFocusWithTheRemote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        View window = main.getWindow().getDecorView();
        showCategory(panel, "plugins");
        SponsorBlockPlugin sponsor = (SponsorBlockPlugin) ItemRegistry.instance.findById("sponsor_block");
        View card = row(panel.contentLayout, sponsor.getName());
        card.requestFocus();
        // Centre switches the plug-in off and on; right opens its options below the card.
        boolean on = PluginPrefs.isPluginEnabled(main.getSharedPreferences("app_prefs", 0), "sponsor_block");
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(!on, PluginPrefs.isPluginEnabled(main.getSharedPreferences("app_prefs", 0), "sponsor_block"));
        if (on) {
            press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        }
        press(main, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertSame(card, window.findFocus());
        // Its own switch (off by default) is the first option: down and centre flip it, and the
        // redrawn row keeps the focus on the plug-ins page.
        boolean enabled = sponsor.config.enabled;
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(main.getString(R.string.settings_plugin_sb_enabled, panel.onOff(enabled)), ((TextView) window.findFocus()).getText().toString());
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(!enabled, sponsor.config.enabled);
        assertEquals(main.getString(R.string.settings_plugin_sb_enabled, panel.onOff(!enabled)), ((TextView) window.findFocus()).getText().toString());
        assertEquals(NativeMainActivity.TAB_SETTINGS, main.currentTab);
        // The threshold row's prompt refuses a value that is no number of seconds, and takes one.
        for (int i = 0; i < 5; i++) {
            press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        View threshold = window.findFocus();
        assertEquals(main.getString(R.string.settings_plugin_sb_threshold, sponsor.config.threshold), ((TextView) threshold).getText().toString());
        typeOk(main, "x9");
        assertEquals(main.getString(R.string.settings_plugin_sb_threshold_invalid, "x9"), ShadowToast.getTextOfLatestToast());
        typeOk(main, "3");
        assertEquals(3, sponsor.config.threshold);
        assertEquals(main.getString(R.string.settings_plugin_sb_threshold, 3), ((TextView) window.findFocus()).getText().toString());
        assertEquals(NativeMainActivity.TAB_SETTINGS, main.currentTab);
        // DOWN from the page's last row (past its scroll end) stays there, off the category tabs beside it.
        ArrayList<View> rows = panel.contentLayout.getFocusables(View.FOCUS_DOWN);
        rows.get(rows.size() - 1).requestFocus();
        for (int i = 0; i < 3; i++) {
            app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertSame(rows.get(rows.size() - 1), window.findFocus());
    }

    /** Centre on the focused row, then its text prompt answered with OK. */
    private static void typeOk(NativeMainActivity main, String text) {
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(text);
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Language 中文, picked with the remote on the interface page, relabels the recreated screen's sidebar; English brings English back. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void g_languageRowRelabelsTheSidebarWithTheRemote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        launch();
        String[][] labels = {{"首页", "动态", "关注", "历史", "直播", "剧集", "我的", "搜索", "设置"},
                {"Home", "Dynamics", "Following", "History", "Live", "Series", "Me", "Search", "Settings"}};
        for (int index : new int[] {1, 2}) {
            NativeMainActivity main = controller.get();
            android.view.Window window = main.getWindow();
            View decor = window.getDecorView();
            // Down the sidebar to Settings, right to its search entry, down to Interface, right into its rows, down to Language.
            while (decor.findFocus() != main.sidebarItems[NativeMainActivity.TAB_SETTINGS]) {
                app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_DOWN);
            }
            app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
            SettingsPanel2 panel = (SettingsPanel2) main.tabViews[NativeMainActivity.TAB_SETTINGS];
            View tab = panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf("interface"));
            for (int i = 0; i < 10 && decor.findFocus() != tab; i++) {
                app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_DOWN);
            }
            app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
            View language = row(panel.contentLayout, main.getString(R.string.settings_row_language));
            for (int i = 0; i < 100 && decor.findFocus() != language; i++) {
                app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_DOWN);
            }
            app.core.MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_CENTER);
            android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
            while (popup.getListView().getSelectedItemPosition() != index) {
                app.core.MainScreenLoggedInTest.press(popup.getWindow(),
                        popup.getListView().getSelectedItemPosition() < index ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
            }
            app.core.MainScreenLoggedInTest.press(popup.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            idle();
            NativeMainActivity recreated = controller.get();
            assertTrue(recreated != main);
            for (int i = 0; i < labels[0].length; i++) {
                if (recreated.sidebarItems[i] != null) {
                    assertEquals(labels[index - 1][i], ((TextView) recreated.sidebarItems[i].getChildAt(0)).getText().toString().replace(" \u2022", ""));
                }
            }
        }
    }

    /** A UI scale picked with the remote is applied, and the settings page stays shown with the focus on the scale row. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void h_uiScaleKeepsThePageAndTheFocusWithTheRemote() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        showCategory(panel, "interface");
        String label = main.getString(R.string.settings_row_ui_scale);
        // DOWN from a Theme colour swatch to the scale row: the swatch row remembers its swatch.
        ((ViewGroup) panel.contentLayout.findViewWithTag("color_picker_row")).getChildAt(0).requestFocus();
        for (int i = 0; i < 5 && main.getWindow().getDecorView().findFocus() != row(panel.contentLayout, label); i++) {
            app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        double scale = AppPrefs.appFontScale();
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        app.core.MainScreenLoggedInTest.remote(popup.getWindow(), KeyEvent.KEYCODE_DPAD_UP);
        app.core.MainScreenLoggedInTest.remote(popup.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        idle();
        assertTrue(AppPrefs.appFontScale() < scale);
        AppPrefs.prefs.edit().remove("app_font_scale").commit();
        assertEquals(NativeMainActivity.TAB_SETTINGS, main.currentTab);
        assertTrue(panel.isShown());
        assertSame(row(panel.contentLayout, label), main.getWindow().getDecorView().findFocus());
    }

    /** LEFT from a category, with the remote, focuses the sidebar's Settings entry and the page stays. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void i_leftFromACategoryFocusesTheSettingsEntry() {
        app.core.AppContextHolder.screenWidthPx = 0;
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        showCategory(panel, "playback");
        panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf("playback")).requestFocus();
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_LEFT);
        assertSame(main.sidebarItems[NativeMainActivity.TAB_SETTINGS], main.getWindow().getDecorView().findFocus());
        assertEquals(NativeMainActivity.TAB_SETTINGS, main.currentTab);
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    /** LEFT from the About page's version line, with the remote, focuses the About category and the page stays (it went to Interface). */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void j_leftFromTheAboutVersionLineFocusesTheAboutCategory() {
        app.core.AppContextHolder.screenWidthPx = 0;
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        showCategory(panel, "about");
        find(panel.contentLayout, t -> t.isFocusable() && SettingsPanel2.appVersion(main).equals(t.getText().toString())).requestFocus();
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_LEFT);
        int about = SettingsPanel2.categoryIds(panel).indexOf("about");
        assertSame(panel.navItems.get(about), main.getWindow().getDecorView().findFocus());
        assertEquals(about, panel.selectedCategory);
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    /** A controller's mode picked with the remote on the Device page is stored, and the controller's keys then count as the remote's. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void k_controllerModeOnTheDevicePageWithTheRemote() {
        app.core.AppContextHolder.screenWidthPx = 0;
        AppPrefs.putStringPref("emergency_notice_dismissed_ids", "[\"maint-1\"]");
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        android.view.InputDevice pad = org.robolectric.shadows.ShadowInputDevice.makeInputDeviceNamed("Pad");
        org.robolectric.util.ReflectionHelpers.setField(pad, "mId", 7);
        org.robolectric.util.ReflectionHelpers.setField(pad, "mSources", android.view.InputDevice.SOURCE_GAMEPAD | android.view.InputDevice.SOURCE_KEYBOARD);
        org.robolectric.util.ReflectionHelpers.setField(pad, "mDescriptor", "pad-1");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.hardware.input.InputManager.class)).addInputDevice(pad);
        SettingsPanel2 panel = openSettings();
        NativeMainActivity main = controller.get();
        showCategory(panel, "device");
        panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf("device")).requestFocus();
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT);
        for (int i = 0; i < 30 && main.getWindow().getDecorView().findFocus() != row(panel.contentLayout, "Pad"); i++) {
            app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        app.core.MainScreenLoggedInTest.remote(main.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        android.app.AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        while (popup.getListView().getSelectedItemPosition() != 2) {
            app.core.MainScreenLoggedInTest.remote(popup.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        }
        app.core.MainScreenLoggedInTest.remote(popup.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        idle();
        assertEquals("remote", AppPrefs.getStringMap("gamepad_device_overrides").get("pad-1"));
        assertFalse(app.core.GamepadInput.isGamepadDevice(pad));
        app.core.AppContextHolder.screenWidthPx = 0;
    }

    /** Types digits on the latest numpad, then its OK when ok is set. */
    private static void pin(String digits, boolean ok) {
        android.app.Dialog numpad = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (char d : digits.toCharArray()) {
            numpad.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + d - '0'));
        }
        if (ok) {
            row(numpad.getWindow().getDecorView(), "OK").performClick();
        }
        idle();
    }

    /** Clicks a "+" row and answers its text prompt. */
    private static void type(View plusRow, String text) {
        plusRow.performClick();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText(text);
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
