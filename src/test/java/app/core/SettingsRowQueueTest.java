package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A settings page's rows are built a batch per main-thread turn; showing another page stops the rest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsRowQueueTest {

    @Test
    public void rowsArriveInBatchesAndAnotherPageStopsThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContextHolder.appContext = activity.getApplicationContext();
        AppPrefs.init(activity);
        SettingsPanel2 panel = new SettingsPanel2(activity);
        shadowOf(Looper.getMainLooper()).idle();

        // The danmaku & subtitles page has more rows than one batch.
        panel.showCategory(2);
        ViewGroup rows = (ViewGroup) panel.contentLayout.getChildAt(0);
        int firstTurn = rows.getChildCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows.getChildCount() > firstTurn);

        // A page left before its rows are all built gets no more of them.
        panel.showCategory(2);
        ViewGroup left = (ViewGroup) panel.contentLayout.getChildAt(0);
        int leftRows = left.getChildCount();
        panel.showCategory(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(leftRows, left.getChildCount());
    }
}
