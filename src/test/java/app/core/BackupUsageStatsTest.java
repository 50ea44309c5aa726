/*
 * Checks that the usage-stats backup item restores its files from a backup's entries while no
 * shared controller instance exists. Entries under the usage-stats prefix are written under the
 * app's usage_stats directory with their relative path kept, and the settings entry is skipped.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Restoring the usage statistics of a settings backup while no usage tracker runs. */
@RunWith(RobolectricTestRunner.class)
public final class BackupUsageStatsTest {

    @Test
    public void restoreWritesTheBackupsUsageFilesBackWithoutATracker() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Clearing the shared instance puts the restore on the path where no usage tracker is
        // running.
        AppSharedController.instance = null;
        byte[] daily = "{\"days\":{\"2026-12-01\":60000}}".getBytes(StandardCharsets.UTF_8);
        byte[] day = "{\"day\":\"2026-12-01\",\"entries\":[]}".getBytes(StandardCharsets.UTF_8);
        LinkedHashMap entries = new LinkedHashMap();
        entries.put("usage-stats/daily.json", daily);
        entries.put("usage-stats/days/2026-12-01.json", day);
        entries.put("settings.json", "{}".getBytes(StandardCharsets.UTF_8));

        ApplyResult result = BackupItem.usageStats.run(context, new BackupSource(entries, null));

        assertNull(result.errorMessage);
        // Two items are applied, the daily file and the one day file; settings.json is not
        // counted.
        assertEquals(2, result.itemsApplied);
        File dir = new File(context.getFilesDir(), "usage_stats");
        // The restored bytes must match the backup entries exactly.
        assertArrayEquals(daily, CacheStore.readBytes(new File(dir, "daily.json")));
        assertArrayEquals(day, CacheStore.readBytes(new File(new File(dir, "days"), "2026-12-01.json")));
        // The settings entry must not be written into the usage directory.
        assertFalse(new File(dir, "settings.json").exists());
    }
}
