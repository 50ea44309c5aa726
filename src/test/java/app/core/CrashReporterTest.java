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

/** An uncaught exception goes through the handler BTApp installs into a crash log, secrets masked, and is listed. */
@RunWith(RobolectricTestRunner.class)
public final class CrashReporterTest {

    @Test
    public void uncaughtExceptionIsRecordedRedactedAndListed() throws Exception {
        CrashHandler handler = (CrashHandler) Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(),
                new IllegalStateException("request failed: SESSDATA=secret123; other=1"));
        List<File> logs = CrashReporter.listLogFiles(handler.app);
        assertTrue(logs.get(0).getName().startsWith("crash_"));
        String text = new String(Files.readAllBytes(logs.get(0).toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("IllegalStateException"));
        assertTrue(text.contains("SESSDATA=***"));
        assertFalse(text.contains("secret123"));
    }

    @Test
    @Config(application = Application.class)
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
