/*
 * Tests the crash log store and its developer-page front end. CrashReporter writes a report, masks
 * secret values, names each file crash_, lists files newest first and prunes old ones. The last
 * test drives NativeMainActivity by key events to the developer settings, saves a manual log,
 * starts the log server and reads it over raw HTTP on loopback. It then closes the server with
 * Back. The helpers focus a row by its text, press a key, and send a GET.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elvetix.bt.NativeMainActivity;
import com.elvetix.bt.R;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import com.elvetix.bt.SettingsScreenTest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** An uncaught exception is written to a crash log, with secrets masked, and listed next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CrashReporterTest {

    @Test
    public void crashIsRecordedRedactedAndListed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The message carries a cookie-style pair. The report must keep the exception class but
        // replace the SESSDATA value with ***.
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
        // Twelve empty files with seconds 00 to 11 in their names are more than the ten kept, so
        // pruning must remove two.
        for (int i = 0; i < 12; i++) {
            new File(dir, String.format("crash_2026-01-01_00-00-%02d.log", i)).createNewFile();
        }
        CrashReporter.pruneOldLogs(context);
        List<File> logs = CrashReporter.listLogFiles(context);
        assertEquals(10, logs.size());
        // The first listed file is the one named 11, which shows that the list starts with the
        // newest name.
        assertEquals("crash_2026-01-01_00-00-11.log", logs.get(0).getName());
    }
    /** Focuses the row that holds the text. */
    private static void focusRow(View page, String text) {
        // Matches the TextView whose text is exactly equal, then climbs parents until one is
        // focusable, that is the row container that reacts to DPAD_CENTER. Precondition: some
        // ancestor is focusable.
        View row = SettingsScreenTest.find(page, t -> text.equals(t.getText().toString()));
        while (!row.isFocusable()) {
            row = (View) row.getParent();
        }
        row.requestFocus();
    }

    /**
     * Sends a key down and up as a full press, then runs the main looper so handlers posted by the
     * key run before the caller checks.
     */
    private static void press(NativeMainActivity main, int keyCode) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a minimal HTTP/1.1 GET and reads until the server closes the connection, so the string
     * holds the status line, the headers and the body. A read that waits more than 5 seconds
     * throws.
     */
    private static String get(int port, String path) throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), port)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            InputStream in = socket.getInputStream();
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The developer page saves a log of this run, and its log server lists the logs on the LAN, crash logs included. */
    @Test
    @Config(application = com.elvetix.bt.BTApp.class)
    public void developerPageSavesALogAndServesTheCrashLogs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A crash log is written first, so the saved manual log later makes the count 2.
        CrashReporter.INSTANCE.writeCrashReport(context, Thread.currentThread(), new IllegalStateException("served crash"));
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        AppPrefs.putBoolPref("developer_mode", true);
        // Leaving touch mode lets requestFocus land on rows that are focusable but not focusable
        // in touch mode, as key navigation needs.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        NativeMainActivity main = Robolectric.buildActivity(NativeMainActivity.class,
                context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.sidebarItems[NativeMainActivity.TAB_SETTINGS].performClick();
        SettingsPanel2 panel = (SettingsPanel2) main.tabViews[NativeMainActivity.TAB_SETTINGS];
        // The developer category's nav item is found by the category's index in categoryIds, so
        // the click does not depend on where the category sits in the list.
        panel.navItems.get(SettingsPanel2.categoryIds(panel).indexOf("developer")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View window = main.getWindow().getDecorView();

        // Save log: a manual log joins the crash log, and a toast says so.
        focusRow(panel.contentLayout, main.getString(R.string.settings_dev_row_save_log));
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        // Saving finishes off the key press, so the toast is polled for up to about 5 seconds,
        // running the looper each round.
        for (int i = 0; i < 100 && !main.getString(R.string.settings_dev_log_saved).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(main.getString(R.string.settings_dev_log_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(2, CrashReporter.listLogFiles(context).size());

        // The log server: its address shows; its page lists both logs, and a log downloads.
        focusRow(panel.contentLayout, main.getString(R.string.settings_dev_row_log_server));
        press(main, KeyEvent.KEYCODE_DPAD_CENTER);
        String url = SettingsScreenTest.find(window, t -> t.getText().toString().startsWith("http://")).getText().toString();
        int port = Integer.parseInt(url.replaceAll(".*:(\\d+)/$", "$1"));
        String page = get(port, "/");
        assertTrue(page.startsWith("HTTP/1.1 200"));
        assertTrue(page.contains("manual_"));
        // The server addresses a log by its index in listLogFiles, so the crash log's index in
        // that list becomes the path "/<index>".
        int crash = CrashReporter.listLogFiles(context).indexOf(CrashReporter.listLogFiles(context).stream().filter(f -> f.getName().startsWith("crash_")).findFirst().get());
        String log = get(port, "/" + crash);
        assertTrue(log.contains("IllegalStateException: served crash"));
        // Back closes the address and stops the server.
        press(main, KeyEvent.KEYCODE_BACK);
        assertNull(SettingsScreenTest.find(window, t -> t.getText().toString().startsWith("http://")));
        // After Back the port must refuse connections, and the IOException from the connect is the
        // expected outcome.
        try {
            get(port, "/");
            fail("the log server still answers");
        } catch (java.io.IOException stopped) {
            // refused
        }
        // Developer mode is cleared so later tests in the same process start without it.
        AppPrefs.removePref("developer_mode");
    }
}
