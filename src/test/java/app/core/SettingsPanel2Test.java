package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Plug-in settings changed through the settings panel and read back where the app uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsPanel2Test {

    @Test
    public void pluginCardTogglesAndEditsRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.appContext = activity.getApplicationContext();
        SharedPreferences prefs = activity.getSharedPreferences("app_prefs", 0);
        DanmakuBlockPlugin plugin = new DanmakuBlockPlugin();
        plugin.loadConfig(prefs);
        ItemRegistry.instance.items.clear();
        ItemRegistry.instance.addIfAbsent(plugin);
        PluginPrefs.setPluginEnabled(prefs, "danmaku_block", true);

        SettingsPanel2 panel = new SettingsPanel2(activity);
        panel.showCategory(SettingsPanel2.categoryIds(panel).indexOf("plugins"));
        assertEquals(1, panel.pluginRows.size());

        Flag enabled = new Flag();
        enabled.value = true;
        Flag expanded = new Flag();
        LinearLayout details = new LinearLayout(activity);
        TextView toggle = new TextView(activity);
        TextView status = new TextView(activity);
        SettingsPanel2.toggleSubsection(enabled, plugin, expanded, details, status, panel, prefs);
        assertTrue(details.getChildCount() > 0);

        // A rule typed into the panel is saved and filters danmaku; a regex that does not compile
        // is refused.
        new SettingsPanel2.DanmakuEdit(panel, plugin, prefs, details, 0, null).invoke("剧透");
        new SettingsPanel2.DanmakuEdit(panel, plugin, prefs, details, 2, null).invoke("([bad");
        assertTrue(plugin.shouldBlock("别剧透", ""));
        assertEquals(0, plugin.config.regexPatterns.size());
        DanmakuBlockPlugin reloaded = new DanmakuBlockPlugin();
        reloaded.loadConfig(prefs);
        assertTrue(reloaded.shouldBlock("别剧透", ""));

        // Switching the plug-in off is stored where the feed and player read it, and collapses
        // the card.
        SettingsPanel2.togglePluginEnabled(enabled, plugin, expanded, details, prefs, toggle, panel, status);
        assertFalse(PluginPrefs.isPluginEnabled(prefs, "danmaku_block"));
        assertEquals(0, details.getChildCount());

        // A region server from the panel's add dialog (BoundFunction 1): a URL without scheme is
        // refused, a good one is stored without its trailing slash.
        RegionUnlockPlugin region = new RegionUnlockPlugin();
        ValueTransform refresh = key -> MediaHelper.UNIT;
        new BoundFunction(panel, region, prefs, refresh, 1).apply("HK", "hk.example.org");
        new BoundFunction(panel, region, prefs, refresh, 1).apply("HK", "https://hk.example.org/");
        assertEquals(1, region.config.regions.size());
        assertEquals("https://hk.example.org", ((RegionEntry) region.config.regions.get(0)).baseUrl);
    }

    @Test
    public void outOfRangeChoiceResetAllAndDeveloperCategory() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.appContext = activity.getApplicationContext();
        AppPrefs.init(activity);
        SettingsPanel2 panel = new SettingsPanel2(activity);
        int categories = SettingsPanel2.categories(panel).size();

        // An index out of range changes nothing; for the image cache it stores the 40 MB default.
        new SettingsPanel2.PrefChoice(panel, "danmaku_opacity", SettingsPanel2.boxed(AppPrefs.opacitySteps)).invoke(2);
        new SettingsPanel2.PrefChoice(panel, "danmaku_opacity", SettingsPanel2.boxed(AppPrefs.opacitySteps)).invoke(99);
        assertEquals(0.3, AppPrefs.danmakuOpacity(), 1e-9);
        new ActionDispatcher2(AppPrefs.imageCacheCapOptions, panel, 26).invoke(3);
        new ActionDispatcher2(AppPrefs.imageCacheCapOptions, panel, 26).invoke(-1);
        assertEquals(40, AppPrefs.imageCacheCapMb());

        // "Reset all" (confirmed) puts the settings back to their defaults but keeps the search history.
        new SettingChangeHandler(panel, 20).invoke(-298343);
        AppPrefs.saveStringList("settings_search_history", java.util.Arrays.asList("theme"));
        new SettingsActionHandler(panel, 21).invoke();
        assertEquals(-8271996, AppPrefs.themeColor());
        assertEquals(0.7, AppPrefs.danmakuOpacity(), 1e-9);
        assertEquals(1, AppPrefs.getStringList("settings_search_history").size());

        // Developer mode adds its category; switching it off takes it away again.
        new SettingsPanel2.DeveloperToggle(panel).invoke(Boolean.TRUE);
        assertEquals(categories + 1, panel.navItems.size());
        new SettingsPanel2.DeveloperToggle(panel).invoke(Boolean.FALSE);
        assertEquals(categories, panel.navItems.size());
    }
}
