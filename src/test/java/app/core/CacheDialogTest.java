/*
 * Builds the offline cache's manage dialog the way its panel does, over two saved entries, and
 * checks its count rows and actions. setUp clears OfflineCache's cached list, saves one completed
 * entry with 3000 downloaded bytes and one paused entry with 1000, then creates four rows and the
 * two buttons before refreshList fills the rows. The callback given to CacheDialog counts its
 * calls in reloads, which shows whether an action asked the panel to reload.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The offline cache's manage dialog (the cache panel's manage button): its count rows, the
 * clear-unfinished button and the two-step delete-all, run through OfflineCacheAction2.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CacheDialogTest {
    private Activity activity;
    private CacheDialog cache;
    /**
     * A new test instance per test, so the count starts at 0 each time.
     */
    private int reloads;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.screenWidthPx = 960;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static list drops entries read by an earlier test, so only the two saved
        // here are counted.
        OfflineCache.cachedEntries = null;
        save("done", "completed", 3000);
        save("half", "paused", 1000);
        cache = new CacheDialog(activity, () -> { reloads++; return null; });
        // As ManagerPanelView builds it.
        for (int kind = 0; kind < 4; kind++) {
            // Four row kinds, 0 to 3, created before refreshList so it has views to fill.
            cache.createRow("row", new TextViewAssigner(cache, kind));
        }
        cache.deleteAllBtn = cache.createButton("all", new OfflineCacheAction2(cache, 1));
        cache.webdavBtn = cache.createButton(cache.webdavLabel(), new OfflineCacheAction2(cache, 2));
        cache.refreshList();
    }

    private void save(String id, String state, long bytes) throws Exception {
        JSONObject json = new JSONObject().put("id", id).put("bvid", "BV" + id).put("state", state)
                .put("total_bytes", 3000).put("downloaded_bytes", bytes);
        OfflineCache.saveEntry(activity, OfflineCache.entryFromJson(json));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void rowsCountTheCachedEntries() {
        // 3000 + 1000 downloaded bytes = 4000, in formatBytes' format; two entries in all.
        assertEquals(OfflineCache.formatBytes(4000), text(cache.titleView));
        assertEquals("2", text(cache.subtitleView));
        assertEquals("1", text(cache.countView));
        // The detail row counts unfinished entries, as the clear test shows it dropping from 1 to
        // 0.
        assertEquals("1", text(cache.detailView));
    }

    @Test
    public void clearUnfinishedKeepsCompletedAndReloadsThePanel() {
        // Action 0 removes the paused entry: entries 2 to 1, unfinished 1 to 0, one reload.
        new OfflineCacheAction2(cache, 0).invoke();
        assertEquals("1", text(cache.subtitleView));
        assertEquals("0", text(cache.detailView));
        assertEquals(1, reloads);
    }

    @Test
    public void deleteAllNeedsASecondPress() {
        OfflineCacheAction2 deleteAll = new OfflineCacheAction2(cache, 1);
        // The first press only arms confirming: nothing deleted, no reload; the second press on
        // the same action deletes both and reloads.
        deleteAll.invoke();
        assertTrue(cache.confirming);
        assertEquals("2", text(cache.subtitleView));
        assertEquals(0, reloads);
        deleteAll.invoke();
        assertEquals("0", text(cache.subtitleView));
        assertEquals(1, reloads);
    }
}
