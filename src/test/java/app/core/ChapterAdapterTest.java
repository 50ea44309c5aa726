/*
 * Shows ChapterAdapter as a comment section in a bare activity and feeds it from the stub server,
 * which this class starts and stops through BilibiliApiTest. Pages load on the section's executor
 * and arrive through the main looper, which Robolectric keeps paused, so await both sleeps for the
 * background work and advances that looper. The tests cover opening a comment's replies, moving
 * the selection with the remote, and reopening a section closed before its first page arrived.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comment section (video detail, feed post): a comment's click opens its replies from the stub server. */
@RunWith(RobolectricTestRunner.class)
public final class ChapterAdapterTest {
    @BeforeClass
    public static void startStub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /**
     * Up to 100 rounds of 50 ms sleep plus 100 ms of looper time; it returns quietly on timeout,
     * leaving the failure to the assertion that follows.
     */
    static void await(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void clickingACommentWithRepliesLoadsAndShowsThem() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ChapterAdapter section = new ChapterAdapter(activity, root, null, 1);
        // Video 1001 has two top-level comments in the fixture.
        section.show(1, 2, 1001L);
        await(() -> section.rows.size() == 2);
        android.view.View withReplies = null;
        // rows and comments share indexes; if no comment has rcount > 0, withReplies stays null
        // and the click throws.
        for (int i = 0; i < section.comments.size(); i++) {
            if (((org.json.JSONObject) section.comments.get(i)).optInt("rcount") > 0) withReplies = (android.view.View) section.rows.get(i);
        }
        withReplies.performClick();
        // Replies are keyed by the parent's rpid, 100 for the fixture comment.
        await(() -> section.replyLists.containsKey(100L));
        assertEquals(1, ((java.util.List) section.replyLists.get(100L)).size());
        boolean shown = false;
        for (int i = 0; i < section.container.getChildCount(); i++) {
            android.view.View child = section.container.getChildAt(i);
            // A reply row shows a name prefix ending in ": " before the text.
            shown |= child instanceof TextView && ((TextView) child).getText().toString().endsWith(": Thanks! It was 5am.");
        }
        assertTrue("the reply is shown under its comment", shown);
    }
    @Test
    public void downSelectsTheNextCommentAndScrollsItIntoView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // A window so low that the list shows less than one comment.
        activity.setContentView(root, new android.view.ViewGroup.LayoutParams(-1, 170));
        ChapterAdapter section = new ChapterAdapter(activity, root, null, 1);
        section.show(1, 2, 1001L);
        await(() -> section.rows.size() == 2 && section.scrollView.getHeight() > 0);
        // A full press, down then up, moves the selection from 0 to 1.
        for (int action : new int[] {android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.ACTION_UP}) {
            section.handleKeyEvent(new android.view.KeyEvent(action, android.view.KeyEvent.KEYCODE_DPAD_DOWN));
        }
        assertEquals(1, section.selectedIndex);
        // The scroll happens after layout, so it is awaited separately.
        await(() -> section.scrollView.getScrollY() > 0);
        assertTrue("the selected comment is scrolled into view", section.scrollView.getScrollY() > 0);
    }

    @Test
    public void closedBeforeItsFirstPageCameTheSectionLoadsItWhenOpenedAgain() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        ChapterAdapter section = new ChapterAdapter(activity, root, null, 1);
        section.show(1, 2, 1001L);
        section.handleKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // Waiting on an empty task and idling the main looper let the load started by show finish
        // and deliver; the closed section must drop that page, leaving zero rows.
        section.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, section.rows.size());
        // Reopening must start a fresh load rather than take the dropped page as loaded.
        section.show(1, 2, 1001L);
        await(() -> section.rows.size() == 2);
        assertEquals(2, section.rows.size());
    }
}
