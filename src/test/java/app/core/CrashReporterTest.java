package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** An uncaught exception is written to a crash log, with secrets masked, and listed next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CrashReporterTest {

    @Test
    public void crashIsRecordedRedactedAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CrashReporter.INSTANCE.writeCrashReport(context, Thread.currentThread(),
                new IllegalStateException("request failed: SESSDATA=secret123; other=1"));
        List<File> logs = CrashReporter.listLogFiles(context);
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).getName().startsWith("crash_"));
        String text = new String(Files.readAllBytes(logs.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException"));
        assertTrue(text.contains("SESSDATA=***"));
        assertFalse(text.contains("secret123"));
    }

    @Test
    public void onlyTheNewestTenCrashLogsAreKept() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = CrashReporter.getLogDir(context);
        for (int i = 0; i < 12; i++) {
            new File(dir, String.format("crash_2026-01-01_00-00-%02d.log", i)).createNewFile();
        }
        CrashReporter.pruneOldLogs(context);
        List<File> logs = CrashReporter.listLogFiles(context);
        assertEquals(10, logs.size());
        assertEquals("crash_2026-01-01_00-00-11.log", logs.get(0).getName());
    }
}
