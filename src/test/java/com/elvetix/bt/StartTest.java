/*
 * Robolectric tests that launch the app the way the manifest does and check which layout and tab
 * appear, based on the stored startup agreement and start page. Each test first writes both
 * settings with setAgreement and then calls launch. The values must be in place before the
 * activity is created, which is why setAgreement comes first. Assertions then read the activity's
 * sidebarItems, tabViews and currentTab fields directly.
 */
package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;


import app.core.AppPrefs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the manifest does: BTApp is the application, and the activity is the one the
 * launcher intent resolves to.
 */
@RunWith(RobolectricTestRunner.class)
public final class StartTest {

    private static NativeMainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is taken from the package manager, so a change to the manifest's
        // launcher entry shows up here rather than being hidden by a hardcoded class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names a launcher activity", launcher);
        ComponentName component = launcher.getComponent();
        assertEquals(NativeMainActivity.class.getName(), component.getClassName());
        ActivityController<NativeMainActivity> controller =
                Robolectric.buildActivity(NativeMainActivity.class, launcher).setup();
        // Idling the main looper runs work posted during setup, so the assertions see the finished
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Written through AppPrefs, the store the app reads: its file is opened once per process, and
     * the tests of this class share one.
     */
    private static void setAgreement(boolean accepted, String startPage) {
        // Both keys are written on every call because the store is shared by this class's tests,
        // and a value left by an earlier test would otherwise leak into the next.
        AppPrefs.putBoolPref("startup_agreement_accepted_v1", accepted);
        AppPrefs.putStringPref("default_start_page", startPage);
    }

    @Test
    public void launcherShowsTheSidebarAndTheStartPage() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BTApp);
        assertSame(RuntimeEnvironment.getApplication(), BTApp.instance);
        setAgreement(true, "home");

        NativeMainActivity main = launch();

        assertNotNull(main.sidebarItems);
        // Sidebar entries are indexed by tab constant, and the first child of each entry is its
        // label TextView.
        FrameLayout home = main.sidebarItems[NativeMainActivity.TAB_HOME];
        assertNotNull(home);
        assertTrue(home.isShown());
        assertEquals(main.getString(R.string.sidebar_label_home), ((TextView) home.getChildAt(0)).getText().toString());
        assertEquals(NativeMainActivity.TAB_HOME, main.currentTab);
        assertTrue(main.tabViews[NativeMainActivity.TAB_HOME].isShown());
    }

    @Test
    public void startPageSettingPicksTheFirstTab() {
        setAgreement(true, "history");

        NativeMainActivity main = launch();

        // The start page "history" is expected to select tab index 3.
        assertEquals(3, main.currentTab);
        assertTrue(main.tabViews[3].isShown());
    }

    @Test
    public void noLayoutBeforeTheAgreementIsAccepted() {
        setAgreement(false, "home");
        NativeMainActivity main = launch();

        // A null sidebarItems shows the sidebar was never built while the agreement is unaccepted.
        assertNull(main.sidebarItems);
    }
}
