/*
 * Drives connectivity broadcasts through a Robolectric application and checks three consumers:
 * ConnectivityMonitor3 reporting connected or not, the application-wide receiver that keys and
 * resets the shared download-rate samples per network, and the main screen's badge poll. Each test
 * sets the shadow ConnectivityManager's active network first, then sends CONNECTIVITY_ACTION, then
 * runs the main looper so the receivers run. The static state in MultiConnectionDataSource and
 * AppPrefs carries over within a test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.elvetix.bt.BTApp;
import com.elvetix.bt.NativeMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Connectivity broadcasts reaching the app's receivers and monitors. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityTest {

    /**
     * Builds a NetworkInfo whose detailed state and coarse state both follow the connected flag,
     * with subtype 0 and the network marked available, so receivers that read either state see the
     * same answer.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Runs the main looper and waits 50 ms per round for at most 100 rounds, about 5 seconds, and
     * stops early once done is true. It returns quietly on timeout, so the assertion after it is
     * what fails.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void monitorReportsLossAndReturnOfTheNetwork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        List<Boolean> reports = new ArrayList<>();
        // The monitor reaches the ConnectivityManager through DiskCacheSupplier over a
        // ValueProvider lambda, and each report is one Boolean appended to reports in order.
        ConnectivityMonitor3 monitor = new ConnectivityMonitor3(context, new DiskCacheSupplier((ValueProvider) () -> cm), reports::add);
        monitor.start();
        // Registration is only seen once the looper has run, so the test waits on the registered
        // flag before it sends any broadcast.
        idleUntil(() -> monitor.registered);
        assertTrue(monitor.registered);

        // Wi-Fi dropping and then returning must give exactly two reports in that order, false
        // then true. Each wait ensures one broadcast has been handled before the state changes
        // again.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> reports.size() == 1);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleUntil(() -> reports.size() == 2);
        assertEquals(List.of(false, true), reports);

        // After isDone the monitor must unregister. The broadcast sent afterwards is run by a
        // plain idle, and the count staying at 2 shows it reached no receiver.
        monitor.isDone();
        idleUntil(() -> !monitor.registered);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reports.size());
    }

    @Test
    public void networkChangeClearsDownloadRateSamples() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Registered as BTApp.onCreate registers it, on the application context under the app.
        BTApp app = new BTApp();
        // attachBaseContext is protected on ContextWrapper, so it is called reflectively to give
        // the bare BTApp the test application as its base context before registration.
        ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext", ClassParameter.from(Context.class, context));
        AppContextHolder.registerConnectivityReceiver(app);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver stores a key for the active network in cronetUserAgent, starting with the
        // network type and a slash. A Wi-Fi network gives "1/…", because TYPE_WIFI is 1.
        String wifiKey = MultiConnectionDataSource.cronetUserAgent;
        assertTrue(wifiKey.startsWith(ConnectivityManager.TYPE_WIFI + "/"));

        RateTracker tracker = MultiConnectionDataSource.sharedPool;
        // One sample of 65536 over 500 gives 65536 / 500 = 131.072, and with a single sample that
        // is also the median.
        tracker.addRate(65536, 500);
        assertEquals(Double.valueOf(131.072), tracker.getMedianRate());
        // The same network again keeps the samples; another network drops them.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Double.valueOf(131.072), tracker.getMedianRate());
        // Switching to TYPE_MOBILE changes the key prefix to "0/". The changed key is what empties
        // the tracker, so getMedianRate returns null.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MultiConnectionDataSource.cronetUserAgent.startsWith(ConnectivityManager.TYPE_MOBILE + "/"));
        assertNull(tracker.getMedianRate());
    }

    @Test
    @Config(application = BTApp.class)
    public void reconnectReschedulesTheMainScreenBadgePoll() {
        // The agreement is marked accepted before the activity is built, so setup runs with it
        // already accepted.
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", true);
        NativeMainActivity activity = Robolectric.buildActivity(NativeMainActivity.class).setup().get();
        BadgeUpdater badges = activity.badges;
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // After the reconnect and an idle, dynamicTask is still queued on the badge handler, not
        // yet run. That pending callback is what the later loss must remove.
        assertTrue(badges.mainHandler.hasCallbacks(badges.dynamicTask));
        // Lost again before the poll ran: the poll is dropped.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(badges.mainHandler.hasCallbacks(badges.dynamicTask));
    }
}
