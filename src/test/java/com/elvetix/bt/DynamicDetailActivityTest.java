/*
 * Opens DynamicDetailActivity under Robolectric with the intent extras a feed or search card would
 * pass, and checks what the page builds from the stub: an article body, a comments section that
 * takes a posted comment, a description whose linked video title carries an image span, the image
 * viewer, and remote scrolling of long text. One stub serves the whole class, and AccountStore is
 * bound afresh with account 0 active before each test. The static await and texts helpers are
 * shared, and LivePlayerActivityTest imports await.
 */
package com.elvetix.bt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.AccountStore;
import app.core.BilibiliApiTest;
import app.core.ChapterAdapter;
import app.core.MainScreenLoggedInTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A feed post's page as the feed and search open it, against the stub's article and comments. */
@RunWith(RobolectricTestRunner.class)
public final class DynamicDetailActivityTest {
    @BeforeClass
    public static void stub() throws Exception {
        // Runs once before the first test, so all four tests share one stub.
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    @Before
    public void setUp() {
        // init comes before setActiveAccount so the store is bound to this test's application;
        // account 0 is reselected every time, whatever an earlier test that called login left
        // active.
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
    }

    /**
     * Polls at most 150 rounds: each sleeps 40 ms of real time so worker threads can answer, then
     * advances the main looper 100 ms so their posted callbacks run. The worst case is about 6 s
     * real and 15 s of looper time.
     */
    static void await(BooleanSupplier done) throws Exception {
        // The condition is checked before each round, so one that already holds returns without
        // sleeping.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more after the loop, because the loop also ends when the 150 rounds run
        // out.
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /**
     * Collects, depth first, the text of every TextView below view with a newline after each,
     * hidden ones included; a TextView's own children are not searched, and other leaf views add
     * nothing.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void articleBodyCommentsPanelAndLike() throws Exception {
        // The extras BaseModel.openDynamicDetail gives an article.
        Intent intent = new Intent().putExtra("title", "Notes from the night train").putExtra("author_name", "Alice Up")
                .putExtra("comment_oid", 4001L).putExtra("comment_type", 12).putExtra("dynamic_id", "cv4001");
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // Hidden progress plus at least one child in loadingContainer marks the article as
        // rendered.
        await(() -> activity.progressBar.getVisibility() == View.GONE && activity.loadingContainer.getChildCount() > 0);
        // The collected text is the failure message, so a failing run prints what was shown.
        assertTrue(texts(activity.loadingContainer), texts(activity.loadingContainer).contains("We left at 23:10."));
        activity.commentsButton.performClick();
        assertTrue(activity.videoController.active);
        // The like click comes only after the comments have finished loading.
        await(() -> !activity.videoController.loading);
        activity.likesButton.performClick();
        assertEquals(activity.getString(R.string.dynamic_detail_like_soon), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCommentPostedOnAPicturePostShowsFirstInItsList() throws Exception {
        // Logged in before the page is built, so the comment can be posted.
        BilibiliApiTest.login();
        // Out of touch mode the remote's keys move the focus as on a TV.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // The extras the feed gives Alice's picture post (comment type 11, "8" + her mid); its list is empty.
        Intent intent = new Intent().putExtra("author_name", "Alice Up").putExtra("desc", "Photo from the platform")
                .putExtra("comment_oid", 820001L).putExtra("comment_type", 11).putExtra("dynamic_id", "820001");
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        activity.commentsButton.performClick();
        ChapterAdapter section = activity.videoController;
        await(() -> !section.loading);
        MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        section.inputView.setText("Seen from the TV");
        MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_ENTER);
        // Both the data list and the row views must hold exactly the one new comment.
        await(() -> section.comments.size() == 1 && section.rows.size() == 1);
        assertTrue(texts((View) section.rows.get(0)).contains("Seen from the TV"));
        assertFalse(texts(section.container).contains(activity.getString(R.string.comment_empty)));
        assertEquals(0, section.selectedIndex);
        // The count line is the string formatted with 1.
        assertEquals(activity.getString(R.string.common_comments_with_count, 1), section.countView.getText().toString());
    }

    @Test
    public void postTextLinkedVideoAndImagesInTheViewer() throws Exception {
        // Two images, so index 1 opens the viewer on the second.
        ArrayList<String> images = new ArrayList<>(List.of("https://i0.hdslb.com/bfs/new_dyn/a.jpg", "https://i0.hdslb.com/bfs/new_dyn/b.jpg"));
        Intent intent = new Intent().putExtra("author_name", "Alice Up").putExtra("desc", "Two photos from the platform Trains at dawn")
                .putStringArrayListExtra("images", images).putExtra("image_width", 800).putExtra("dynamic_id", "900001")
                .putExtra("forward_video_title", "Trains at dawn");
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        assertTrue(texts(activity.rootLayout).contains("Two photos from the platform"));
        // The linked video's title gets a play icon in front of it.
        Spanned desc = (Spanned) activity.descriptionView.getText();
        // Exactly one ImageSpan across the whole description.
        assertEquals(1, desc.getSpans(0, desc.length(), ImageSpan.class).length);
        activity.openImageViewer(1);
        assertTrue(activity.imageViewer.isShowing());
        assertEquals(1, activity.imageViewer.index);
    }

    @Test
    public void downOnALongTextPostScrollsTheTextBeforeTheButtonsTakeTheFocus() throws Exception {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        StringBuilder desc = new StringBuilder();
        // Sixty lines, far more than the page shows at once.
        for (int i = 1; i <= 60; i++) desc.append("Line ").append(i).append(" of the notes from the night train\n");
        Intent intent = new Intent().putExtra("author_name", "Alice Up").putExtra("desc", desc.toString()).putExtra("dynamic_id", "900002");
        DynamicDetailActivity activity = Robolectric.buildActivity(DynamicDetailActivity.class, intent).setup().get();
        // Lets the layout settle before the key arrives.
        shadowOf(Looper.getMainLooper()).idle();
        MainScreenLoggedInTest.remote(activity.getWindow(), KeyEvent.KEYCODE_DPAD_DOWN);
        // Gives the scroll 500 ms of looper time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The buttons lie far below the visible text: the page scrolls and the focus stays off them.
        assertFalse(activity.repostButton.hasFocus());
        assertTrue(activity.scrollView.getScrollY() > 0);
    }
}
