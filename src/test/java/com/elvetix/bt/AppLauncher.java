/*
 * Starts the app as a device would and reports what it shows. It resolves the launcher activity
 * from the package manager, starts it through Robolectric and lets the main looper run. It prints
 * all visible text, accepts the startup agreement if that is on screen, and finally draws the
 * decor view into a PNG. findByText and collectText are depth-first walks over the view tree:
 * start uses the first to find the accept button and the second to gather the text it prints.
 */
package com.elvetix.bt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command's launcher (README): does the host's part under Robolectric. It builds the
 * application named in the manifest, starts the launcher activity, runs its looper, prints the
 * text the screen shows and saves a PNG of the window to target/screen.png.
 * Run it with: mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-mdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The class comes from the launch intent's component, so the test names no activity.
        // asSubclass throws if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and becoming visible.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // Each of the 20 rounds advances the looper clock by 250 ms, 5 s of simulated time in
        // total. The 100 ms real sleep gives other threads time to post their results.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder text = new StringBuilder();
        collectText(root, text);
        System.out.println("=== " + type.getName() + " shows:\n" + text);
        // On a first start the app asks for the startup agreement: accept it as the user would,
        // and the main screen follows.
        View accept = findByText(root, activity.getString(R.string.startup_agreement_accept));
        if (accept != null) {
            accept.performClick();
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
                Thread.sleep(100);
            }
            // The decor view and its text are read again because the click can change what the
            // window shows.
            root = activity.getWindow().getDecorView();
            text = new StringBuilder();
            collectText(root, text);
            System.out.println("=== after accepting, " + type.getName() + " shows:\n" + text);
        }
        // Math.max(1, ...) keeps createBitmap from failing on a zero size when the root was never
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative, so target/ resolves against the working directory the test runs
        // in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    /**
     * The search is depth-first, in child index order, and the first exact text match wins.
     * contentEquals compares the label with the TextView's CharSequence character by character.
     */
    private static View findByText(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectText(View view, StringBuilder out) {
        // A view that is not visible prunes its whole subtree, so text inside hidden containers is
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so they add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }
}
