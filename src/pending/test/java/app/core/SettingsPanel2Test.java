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

        // A bad region server from the panel's add row is refused with the plug-in's error code.
        RegionUnlockPlugin region = new RegionUnlockPlugin();
        assertEquals("invalid_url", SettingsPanel2.addRegionFromText(region, prefs, "HK"));
        assertEquals(null, SettingsPanel2.addRegionFromText(region, prefs, "HK https://hk.example.org hk"));
        assertEquals(1, region.config.regions.size());
    }
}
