/*
 * Exercises each plug-in's config handling and filtering on a cleared "app_prefs" file, then two
 * end-to-end runs through the main screen. The direct tests build a plug-in and load or save its
 * config through SharedPreferences. They then check its filter results and rejection codes, and
 * check that a fresh instance loading the same prefs sees the saved state. The end-to-end tests
 * start the API stub and open the home tab. They then change the title filter, either through the
 * config server's HTTP API or with remote key presses in settings. Finally they relaunch the main
 * screen and check which home cards remain. State is shared through statics (AppContextHolder,
 * AppPrefs, ItemRegistry, PluginConfigServer), so setUp and the finally blocks reset it.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import com.elvetix.bt.SettingsScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Each plug-in's effect on its input, through the plug-ins' own config and filter code. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginsTest {
    private SharedPreferences prefs;

    /**
     * Every test starts from empty prefs and no local context; commit writes synchronously, so the
     * clear is done before any plug-in reads.
     */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.appContext = app;
        AppContextHolder.localContext = null;
        prefs = app.getSharedPreferences("app_prefs", 0);
        prefs.edit().clear().commit();
    }

    @Test
    public void danmakuBlockMatchesKeywordsRegexAndDropsBadRule() {
        DanmakuBlockPlugin plugin = new DanmakuBlockPlugin();
        plugin.loadConfig(prefs);
        // With empty prefs, loadConfig falls back to a default config that already blocks this
        // text.
        assertTrue(plugin.shouldBlock("前排占座", ""));
        // The lists are partial keywords, exact keywords and regex patterns, followed by three
        // false flags. "([unclosed" cannot compile, yet the save goes through and the other rules
        // still work.
        plugin.saveConfig(prefs, new DanmakuBlockConfig(new ArrayList(Arrays.asList("剧透")), new ArrayList(Arrays.asList("666")),
                new ArrayList(Arrays.asList("^\\d{4,}$", "([unclosed")), false, false, false));
        assertTrue(plugin.shouldBlock("别剧透了", ""));
        assertTrue(plugin.shouldBlock("666", ""));
        // Neither rule matches: "6666 好" is not exactly "666", and ^\d{4,}$ needs the whole text
        // to be digits.
        assertFalse(plugin.shouldBlock("6666 好", ""));
        // Five digits match ^\d{4,}$.
        assertTrue(plugin.shouldBlock("23333", ""));
        assertFalse(plugin.shouldBlock("hello", ""));
        // Saved and read back by a fresh plug-in, as BTApp.onCreate does.
        DanmakuBlockPlugin reloaded = new DanmakuBlockPlugin();
        // The unparsable pattern stored in prefs does not stop a fresh instance from loading the
        // valid one.
        reloaded.loadConfig(prefs);
        assertTrue(reloaded.shouldBlock("23333", ""));
    }

    @Test
    public void titleShieldCompilesRulesAndSkipsBadPattern() {
        TitleShieldPlugin plugin = new TitleShieldPlugin();
        plugin.loadConfig(prefs);
        // Before any save, articleFilters holds a pattern from the default config at index 0.
        RegexPattern builtIn = (RegexPattern) ((java.util.List) plugin.articleFilters).get(0);
        assertTrue(builtIn.containsMatchIn("今天5-20元券发放"));
        TitleShieldConfig cfg = new TitleShieldConfig(new ArrayList(), new ArrayList(), new ArrayList(), new ArrayList(),
                new ArrayList(Arrays.asList("广告")), new ArrayList(Arrays.asList("[bad", "抽奖\\d+")));
        plugin.saveConfig(prefs, cfg);
        // The save replaces the defaults. "[bad" fails to compile and is left out, which leaves
        // one pattern, so the keyword list adds nothing to articleFilters.
        assertEquals(1, ((java.util.List) plugin.articleFilters).size());
        assertTrue(((RegexPattern) ((java.util.List) plugin.articleFilters).get(0)).containsMatchIn("周末抽奖3次"));
    }

    @Test
    public void blanaEndpointsAddMoveRemove() throws Exception {
        BlanaPlugin plugin = new BlanaPlugin();
        // No loadConfig is called, so before counts the endpoints the plug-in starts with.
        int before = plugin.config.endpoints.size();
        // Only one of these three adds takes effect, as the count shows. The calls after it find
        // that entry by the name "mine" and the url without the trailing slash.
        plugin.addEndpoint(prefs, " mine ", "https://example.org/p/?url=/");
        plugin.addEndpoint(prefs, "mine", "https://example.org/p/?url=");
        plugin.addEndpoint(prefs, "", "https://x");
        assertEquals(before + 1, plugin.config.endpoints.size());
        // Moving by -1 takes the new entry from the last index, before, up to before - 1.
        plugin.moveEndpoint(prefs, "mine", "https://example.org/p/?url=", -1);
        assertEquals("mine", ((BLanaEndpoint) plugin.config.endpoints.get(before - 1)).name);
        // The flag is written to prefs: a fresh plug-in loading them sees the entry disabled at
        // the same index.
        plugin.setEndpointEnabled(prefs, "mine", "https://example.org/p/?url=", false);
        BlanaPlugin reloaded = new BlanaPlugin();
        reloaded.loadConfig(prefs);
        assertFalse(((BLanaEndpoint) reloaded.config.endpoints.get(before - 1)).enabled);
        // Removing restores the starting count.
        plugin.removeEndpoint(prefs, "mine", "https://example.org/p/?url=");
        assertEquals(before, plugin.config.endpoints.size());
    }

    @Test
    public void regionUnlockRejectsBadEntries() {
        RegionUnlockPlugin plugin = new RegionUnlockPlugin();
        plugin.loadConfig(prefs);
        // null means the entry was accepted.
        assertNull(plugin.addEntry(prefs, "HK", "https://hk.example.org/", "hk"));
        // This url differs from the first only by the trailing slash, and the entry is refused as
        // a duplicate.
        assertEquals("duplicate", plugin.addEntry(prefs, "HK", "https://hk.example.org", "hk"));
        assertEquals("empty_name", plugin.addEntry(prefs, "  ", "https://tw.example.org", "tw"));
        assertEquals("invalid_url", plugin.addEntry(prefs, "TW", "", "tw"));
        // Renaming an entry that does not exist changes nothing and reports not_found.
        assertEquals("not_found", plugin.renameEntry(prefs, "XX", "https://nope", "YY", "https://y", ""));
        RegionUnlockPlugin reloaded = new RegionUnlockPlugin();
        reloaded.loadConfig(prefs);
        // Only the first add was saved, and its area "hk" survives the reload.
        assertEquals(1, reloaded.config.regions.size());
        assertEquals("hk", ((RegionEntry) reloaded.config.regions.get(0)).area);
    }

    @Test
    public void customCdnConfigRoundTripsAndKeepsOldOnBadJson() throws Exception {
        CustomCdnPlugin plugin = new CustomCdnPlugin();
        // parseCdnConfig trims the host and turns mirrorsDisabled into disabledHosts; the
        // parallelConnections of 7 comes out as -1.
        CdnConfig cfg = BiliUtil.parseCdnConfig(new JSONObject("{\"host\":\" cdn.example.org \",\"fullOverride\":true,\"parallelConnections\":7,\"mirrorsDisabled\":[\"a.example\"]}"));
        assertEquals("cdn.example.org", cfg.host);
        assertEquals(-1, cfg.parallelConnections);
        plugin.saveConfig(prefs, cfg);
        // Unparsable JSON under another plug-in's key must not disturb the CDN config saved next
        // to it.
        prefs.edit().putString("plugin_config_sponsor_block", "{not json").commit();
        CustomCdnPlugin reloaded = new CustomCdnPlugin();
        reloaded.loadConfig(prefs);
        assertTrue(reloaded.config.fullOverride);
        assertTrue(reloaded.config.disabledHosts.contains("a.example"));
        // Even with its stored value unparsable, SponsorBlockPlugin ends up with sponsor on and
        // intro off.
        SponsorBlockPlugin sponsor = new SponsorBlockPlugin();
        sponsor.loadConfig(prefs);
        assertEquals(Boolean.TRUE, sponsor.config.categories.get("sponsor"));
        assertEquals(Boolean.FALSE, sponsor.config.categories.get("intro"));
    }
    /** Posts json to the config server as the phone page does. */
    private static String post(String path, String json) throws Exception {
        // Content-Length counts UTF-8 bytes. Headers and body go out in two writes, and
        // readAllBytes returns once the server closes the connection.
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        try (Socket s = new Socket(InetAddress.getLoopbackAddress(), PluginConfigServer.port)) {
            s.setSoTimeout(5000);
            s.getOutputStream().write(("POST " + path + " HTTP/1.1\r\nHost: x\r\nContent-Type: application/json\r\nContent-Length: "
                    + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().write(body);
            InputStream in = s.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Starts the main screen from the launcher and waits for the home grid's cards. */
    private static HomeTabView startHome() throws Exception {
        // The launch intent is the one the launcher sends. Each round moves the main looper 100 ms
        // and sleeps 50 ms of real time so background loads can finish. The loop ends once loading
        // is false and cards exist, or after 100 rounds; home is returned either way, and callers
        // assert on it.
        Application app = RuntimeEnvironment.getApplication();
        NativeMainActivity main = Robolectric.buildActivity(NativeMainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        HomeTabView home = (HomeTabView) main.tabViews[NativeMainActivity.TAB_HOME];
        for (int i = 0; i < 100 && (home.loading || home.videoAdapter.getItemCount() == 0); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return home;
    }

    /**
     * Title words set from the phone page (config server) refresh the open plug-in page, and the
     * home grid started again shows only the cards whose titles pass them.
     */
    @Test
    @Config(application = com.elvetix.bt.BTApp.class)
    public void titleWordsFromThePhoneHideHomeCardsAfterARestart() throws Exception {
        // The stub serves the feed the titles below come from; the finally block stops it even
        // when an assertion fails.
        BilibiliApiTest.startStub();
        try {
            // AppPrefs reads the test prefs, and its cached value is cleared so nothing carries
            // over from another test.
            AppPrefs.prefs = prefs;
            AppPrefs.seenAidsCache = null;
            AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
            // Leaving touch mode lets views take focus as they do under a remote.
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            HomeTabView home = startHome();
            ArrayList titles = new ArrayList();
            for (VideoItem item : home.videoAdapter.items) {
                titles.add(item.title);
            }
            // Both titles are on the home grid before any filter is set.
            assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Noodles in ten minutes", "Night train, episode 2")));
            NativeMainActivity main = (NativeMainActivity) home.getContext();
            main.sidebarItems[NativeMainActivity.TAB_SETTINGS].performClick();
            SettingsPanel2 panel = (SettingsPanel2) main.tabViews[NativeMainActivity.TAB_SETTINGS];
            // The plug-ins page is opened by finding the index of its id in categoryIds.
            panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf("plugins")).performClick();
            ShadowLooper.idleMainLooper();
            TitleShieldPlugin shield = (TitleShieldPlugin) ItemRegistry.instance.findById("title_shield");
            TextView name = SettingsScreenTest.find(panel.contentLayout, t -> shield.getName().equals(t.getText().toString()));
            // The toggle is the second child of the grandparent of the plug-in's name text; it
            // starts out disabled.
            TextView toggle = (TextView) ((ViewGroup) name.getParent().getParent()).getChildAt(1);
            assertEquals(main.getString(R.string.settings_plugins_disabled), toggle.getText().toString());

            // A server that an earlier test's app left running would write that app's prefs.
            stopConfigServer();
            PluginConfigServer.start2(RuntimeEnvironment.getApplication());
            assertTrue(post("/api/plugin/enabled", "{\"id\":\"title_shield\",\"enabled\":true}").startsWith("HTTP/1.1 200"));
            // homeKeywords "noodles" is lower case against the title "Noodles in ten minutes". In
            // the regex, "\\\\s" in Java becomes \\s in JSON and \s in the pattern, so it ends on
            // "episode 2".
            assertTrue(post("/api/config", "{\"id\":\"title_shield\",\"config\":{\"homeKeywords\":[\"noodles\"],\"homeRegex\":[\"episode\\\\s+2$\"]}}")
                    .startsWith("HTTP/1.1 200"));
            // Runs the redraw the server's changes posted to the main looper.
            ShadowLooper.idleMainLooper();
            // The open page was drawn again: the card now says the plug-in is on.
            name = SettingsScreenTest.find(panel.contentLayout, t -> shield.getName().equals(t.getText().toString()));
            toggle = (TextView) ((ViewGroup) name.getParent().getParent()).getChildAt(1);
            assertEquals(main.getString(R.string.settings_plugins_enabled), toggle.getText().toString());

            // A second launch builds a new activity, which loads the feed under the saved filter.
            home = startHome();
            titles.clear();
            for (VideoItem item : home.videoAdapter.items) {
                titles.add(item.title);
            }
            // The feed's first page but those two, and no card of theirs on a later page.
            assertEquals(Arrays.asList("Trains at dawn", "Night train, episode 1", "Lighthouse Keepers 1: The lighthouse",
                    "Lighthouse Keepers 2: The storm", "Harbour at dawn", "Bakery at dawn", "Signal box at dawn", "Night market at dawn",
                    "Ferry at dawn", "Harbour at noon"), titles.subList(0, 10));
            // The case-insensitive keyword hides the noodles card, and the regex hides only
            // episode 2, not episode 1.
            assertFalse(titles.contains("Noodles in ten minutes") || titles.contains("Night train, episode 2"));
        } finally {
            // The server is stopped first, so it cannot write to prefs after they are cleared.
            stopConfigServer();
            BilibiliApiTest.stopStub();
            prefs.edit().clear().commit();
            AppPrefs.seenAidsCache = null;
        }
    }

    /** Presses key as the remote does until the window's focus is at (ten presses at most). */
    private static View moveTo(android.view.Window window, int key, java.util.function.Predicate<View> at) {
        // Stops as soon as the focused view satisfies at, or after 10 presses; the assertion
        // message then names the view that has focus.
        for (int i = 0; i < 10 && !at.test(window.getDecorView().findFocus()); i++) {
            MainScreenLoggedInTest.press(window, key);
        }
        View focus = window.getDecorView().findFocus();
        assertTrue(String.valueOf(focus), at.test(focus));
        return focus;
    }

    private static java.util.function.Predicate<View> labelled(String label) {
        // Matches a view when it or any descendant is a TextView whose text equals label exactly.
        return v -> SettingsScreenTest.find(v, t -> label.equals(t.getText().toString())) != null;
    }

    /**
     * A home title word added with the remote on the title filter's page (its card switched on and
     * opened, the home keywords' add row, its prompt) hides the home card with that word in its
     * title once the main screen starts again.
     */
    @Test
    @Config(application = com.elvetix.bt.BTApp.class, qualifiers = "w960dp-h540dp-land-television-mdpi")
    public void homeTitleWordAddedWithTheRemoteHidesAHomeCardAfterARestart() throws Exception {
        BilibiliApiTest.startStub();
        try {
            AppPrefs.prefs = prefs;
            AppPrefs.seenAidsCache = null;
            AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
            prefs.edit().putString("emergency_notice_dismissed_ids", "[\"maint-1\"]").commit();
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
            HomeTabView home = startHome();
            // Before the filter, at least one card's title contains "noodles" in any case.
            assertTrue(home.videoAdapter.items.stream().anyMatch(item -> item.title.toLowerCase().contains("noodles")));
            NativeMainActivity main = (NativeMainActivity) home.getContext();
            android.view.Window window = main.getWindow();
            // Left to the sidebar, down to Settings, right and down to the plug-ins, right and down to the title filter.
            moveTo(window, KeyEvent.KEYCODE_DPAD_LEFT, v -> "sidebar_item".equals(v.getTag()));
            moveTo(window, KeyEvent.KEYCODE_DPAD_DOWN, v -> v == main.sidebarItems[NativeMainActivity.TAB_SETTINGS]);
            // Right moves from the sidebar into the settings list; it is not checked, since the
            // moveTo after it asserts where focus lands.
            MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
            moveTo(window, KeyEvent.KEYCODE_DPAD_DOWN, labelled(main.getString(R.string.settings_nav_plugins)));
            MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
            moveTo(window, KeyEvent.KEYCODE_DPAD_DOWN, labelled(ItemRegistry.instance.findById("title_shield").getName()));
            // OK switches it on, right opens its lists; down to the home keywords' add row, whose OK asks for the word.
            MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_CENTER);
            // OK on the card writes the enabled flag to prefs at once.
            assertTrue(PluginPrefs.isPluginEnabled(prefs, "title_shield"));
            MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_RIGHT);
            String add = "+ " + main.getString(R.string.settings_plugin_ts_add_keyword);
            View addRow = moveTo(window, KeyEvent.KEYCODE_DPAD_DOWN, labelled(add));
            MainScreenLoggedInTest.press(window, KeyEvent.KEYCODE_DPAD_CENTER);
            android.app.AlertDialog prompt = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            // The prompt's title shows it belongs to the home keywords' list and not another list
            // on the page.
            assertEquals(main.getString(R.string.settings_plugin_ts_home_keywords), org.robolectric.Shadows.shadowOf(prompt).getTitle().toString());
            ((android.widget.EditText) prompt.getWindow().getDecorView().findFocus()).setText("noodles in ten minutes");
            // Down leaves the text field, then right presses reach the positive button.
            MainScreenLoggedInTest.press(prompt.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
            moveTo(prompt.getWindow(), KeyEvent.KEYCODE_DPAD_RIGHT, v -> v == prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
            MainScreenLoggedInTest.press(prompt.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
            // A long text reaches OK too; the list shows the words and the focus stays on its add row.
            View focus = window.getDecorView().findFocus();
            assertTrue(labelled(add).test(focus));
            assertTrue(labelled("\u2716 noodles in ten minutes").test((View) focus.getParent()));

            home = startHome();
            for (VideoItem item : home.videoAdapter.items) {
                // The saved word is matched case-insensitively against "Noodles in ten minutes".
                assertFalse(item.title, item.title.toLowerCase().contains("noodles"));
            }
            // The grid is not empty, so the filter hid only the matching cards.
            assertTrue(home.videoAdapter.getItemCount() > 0);
        } finally {
            BilibiliApiTest.stopStub();
            prefs.edit().clear().commit();
            AppPrefs.seenAidsCache = null;
        }
    }

    private static void stopConfigServer() throws java.io.IOException {
        // Same shutdown as the config server test's teardown: clear the flag, then close the
        // socket.
        PluginConfigServer.running = false;
        if (PluginConfigServer.serverSocket != null) {
            PluginConfigServer.serverSocket.close();
        }
    }
}
