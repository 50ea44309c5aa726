/*
 * Tests CommentPanel two ways: through a video page opened against the stub server (sorting,
 * replies, likes, replies posted, new comments, deletion), and on its own with hand-built comment
 * JSON. items holds one CommentItem per row, with ids such as compose, comment_<rpid>, load_more
 * and empty, and ids joins them so a whole list compares as one string. pending is the stack of
 * pages that navigateBack walks back through. setUp builds a bare panel in comments mode for the
 * JSON tests, and account 0 is set before and after each test because the stub tests log in and
 * the active account is process-wide.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.elvetix.bt.VideoDetailActivity;
import com.elvetix.bt.VideoDetailActivityTest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The comments of a video as its page opens them (against the stub server), and the panel's rules. */
@RunWith(RobolectricTestRunner.class)
public class CommentPanelTest {
    /**
     * Used by the JSON tests only; the stub tests use the panel of the opened video page.
     */
    private CommentPanel panel;

    @BeforeClass
    public static void stub() throws Exception {
        BilibiliApiTest.startStub();
    }

    @AfterClass
    public static void stopStub() throws Exception {
        BilibiliApiTest.stopStub();
    }

    /** The video page's comment action, as the user presses it. */
    static CommentPanel openComments(String bvid, long aid) throws Exception {
        // Opens the page, presses its comment action and waits until the first page has loaded.
        VideoDetailActivity a = VideoDetailActivityTest.open(bvid, aid);
        VideoDetailActivityTest.action(a, "comment").performClick();
        CommentPanel p = a.commentPanel;
        VideoDetailActivityTest.await(() -> !p.loading && !p.items.isEmpty());
        return p;
    }

    static String ids(CommentPanel p) {
        StringBuilder sb = new StringBuilder();
        // Ids joined by spaces, e.g. "compose empty" for a video without comments.
        for (Object item : p.items) sb.append(((CommentItem) item).id).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void commentsSortOpenRepliesAndExpand() throws Exception {
        CommentPanel p = openComments("BV1St411A001", 1001L);
        String hot = ids(p);
        // The default (hot) order lists comment_100 but not comment_101, a reply shown only under
        // its parent.
        assertTrue(hot, hot.contains("comment_100") && !hot.contains("comment_101"));
        // Sort by time: the same comments, newest first.
        VideoDetailActivityTest.find(p.footer, p.context.getString(com.elvetix.bt.R.string.comment_sort_time)).performClick();
        // Waits until the order differs from the hot one.
        VideoDetailActivityTest.await(() -> !p.loading && !ids(p).equals(hot));
        assertEquals("time", p.sortMode);
        // A comment opens its replies as a page; back returns to the list.
        int row = hot.split(" ").length - java.util.Arrays.asList(hot.split(" ")).indexOf("comment_100");
        p.itemViews.get(row).performClick();
        // The replies open as a pushed page: its parent row, then the reply.
        VideoDetailActivityTest.await(() -> !p.pending.isEmpty());
        assertEquals("reply_parent comment_101", ids(p));
        p.navigateBack();
        assertTrue(p.pending.isEmpty());
        // A long press shows the whole text of the comments (and folds it again).
        p.itemViews.get(1).performLongClick();
        assertTrue(p.expandedTitles);
        // Integer.MAX_VALUE lines means the text is no longer cut on the view tagged "value".
        assertEquals(Integer.MAX_VALUE, ((android.widget.TextView) p.itemViews.get(1).findViewWithTag("value")).getMaxLines());
    }

    @Test
    public void loggedInLikePostReplyAndDeleteOwn() throws Exception {
        BilibiliApiTest.login();
        CommentPanel p = openComments("BV1St411A002", 1002L);
        // Like through the comment's long-press menu (the first comment, under the compose row).
        p.selectedIndex = 1;
        assertTrue(p.handleLongPress());
        // Menu positions as used here: 0 like, 1 dislike, 2 reply, 3 delete.
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        VideoDetailActivityTest.await(() -> p.context.getString(com.elvetix.bt.R.string.comment_liked)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Like again: the like is taken back on the site.
        long likedRpid = ((CommentItem) p.items.get(1)).data.getLong("rpid");
        // The site holds action 1 after the like; the second like must bring it back to 0.
        assertEquals(1, likeAction(likedRpid));
        p.handleLongPress();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        VideoDetailActivityTest.await(() -> likeAction(likedRpid) == 0);
        p.handleLongPress();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        VideoDetailActivityTest.await(() -> p.context.getString(com.elvetix.bt.R.string.comment_disliked)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Reply to it: the composer posts under the comment (counted on it and its badge, not a row of the list).
        JSONObject commented = ((CommentItem) p.items.get(1)).data;
        long root = commented.getLong("rpid");
        int replies = commented.optInt("rcount");
        String before = ids(p);
        p.handleLongPress();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        compose(p, "Reply from the TV");
        VideoDetailActivityTest.await(() -> commented.optInt("rcount") == replies + 1);
        // The first child's text ends with the reply count for replies + 1 in brackets, in the
        // plural form for that number.
        assertTrue(((android.widget.TextView) ((android.view.ViewGroup) p.itemViews.get(1)).getChildAt(0)).getText().toString().endsWith("["
                + p.context.getResources().getQuantityString(com.elvetix.bt.R.plurals.comment_reply_count, replies + 1, replies + 1) + "]"));
        assertEquals(before, ids(p));
        assertTrue(BilibiliApi.getReplies(1, 1, root, 1002).toString().contains("Reply from the TV"));
        // A new comment of one's own with an emote from the picker (at the caret), then deleted from its menu.
        p.showInputPopup(null);
        android.widget.EditText typed = VideoDetailActivityTest.findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The text starts with a space and the caret is at 0, so the emote lands in front:
        // "[smile] Mine, to delete".
        typed.setText(" Mine, to delete");
        typed.setSelection(0);
        // Non-touch mode, as with a remote, so the picker can focus its first emote.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        VideoDetailActivityTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                p.context.getString(com.elvetix.bt.R.string.comment_emote_picker_title)).performClick();
        // The picker (an overlay on the page's window) focuses its first emote, and OK by the remote picks it.
        android.view.View decor = p.activity.getWindow().getDecorView();
        VideoDetailActivityTest.await(() -> decor.findFocus() != null && "[smile]".equals(String.valueOf(decor.findFocus().getContentDescription())));
        MainScreenLoggedInTest.remote(p.activity.getWindow(), KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("[smile] Mine, to delete", p.cachedText);
        compose(p, "[smile] Mine, to delete");
        // The new comment sits right after the compose row, with an id starting comment_new_.
        VideoDetailActivityTest.await(() -> ids(p).startsWith("compose comment_new_")
                && ((CommentItem) p.items.get(1)).data.optJSONObject("content").optString("message").endsWith("Mine, to delete"));
        String mine = ((CommentItem) p.items.get(1)).id;
        p.selectedIndex = 1;
        p.handleLongPress();
        shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        VideoDetailActivityTest.await(() -> !ids(p).contains(mine));
        // The deletion reaches the site, not only the list.
        assertFalse(BilibiliApi.getCommentPage(1, 20, 1002, null).toString().contains("Mine, to delete"));
    }

    /** The viewer's like state ("action") of a comment of video 1002 on the site, -1 if not listed. */
    static int likeAction(long rpid) {
        // Reads only the first 20 comments, pinned ones first; a null page gives -1 as well.
        JSONObject page = BilibiliApi.getCommentPage(1, 20, 1002, null);
        for (String key : new String[] {"top_replies", "replies"}) {
            JSONArray list = page != null ? page.optJSONArray(key) : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.optJSONObject(i).optLong("rpid") == rpid) return list.optJSONObject(i).optInt("action");
            }
        }
        return -1;
    }

    @Test
    public void aNewCommentFromTheComposeRowByTheRemote() throws Exception {
        // Non-touch mode is set before the page opens so focus follows the remote from the start.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        BilibiliApiTest.login();
        VideoDetailActivity a = VideoDetailActivityTest.open("BV1St411A004", 1004L);
        VideoDetailActivityTest.toAction(a, "comment");
        VideoDetailActivityTest.press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        CommentPanel p = a.commentPanel;
        VideoDetailActivityTest.await(() -> !p.loading && !p.items.isEmpty());
        // Opening by the remote puts the selection on the compose row.
        assertEquals("compose", ((CommentItem) p.items.get(p.selectedIndex)).id);
        // OK held past a key repeat opens the composer once.
        int dialogs = ShadowDialog.getShownDialogs().size();
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        a.dispatchKeyEvent(down);
        // A repeat event with count 1 models OK held down; the repeat must not open a second
        // composer.
        a.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 500, 1));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        compose(p, "A first word from the TV");
        VideoDetailActivityTest.await(() -> ids(p).startsWith("compose comment_new_"));
        assertEquals("A first word from the TV", ((CommentItem) p.items.get(1)).data.optJSONObject("content").optString("message"));
        assertTrue(BilibiliApi.getCommentPage(1, 20, 1004, null).toString().contains("A first word from the TV"));
    }

    private static void compose(CommentPanel p, String text) {
        // The composer is the latest dialog; its positive button posts the text.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        VideoDetailActivityTest.findEdit(dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void noCommentsAndNoLogin() throws Exception {
        CommentPanel p = openComments("BV1St411A003", 1003L);
        assertEquals("compose empty", ids(p));
        p.showInputPopup(null);
        // Logged out, the composer does not open and a toast says a login is needed.
        assertEquals(p.context.getString(com.elvetix.bt.R.string.video_detail_login_required), ShadowToast.getTextOfLatestToast());
    }

    /** Each test leaves signed out (the active account is process-wide). */
    @After
    public void loggedOut() {
        AccountStore.setActiveAccount(0);
    }

    @Before
    public void setUp() {
        AccountStore.init(RuntimeEnvironment.getApplication());
        AccountStore.setActiveAccount(0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        panel = new CommentPanel(activity, root);
        // Set directly, since no page opening puts the panel in comments mode here.
        panel.mode = PageTab.COMMENTS;
    }

    private static JSONObject reply(long rpid, String name) throws Exception {
        // A minimal comment: rpid, member.uname and content.message "text <rpid>".
        return new JSONObject().put("rpid", rpid).put("member", new JSONObject().put("uname", name))
                .put("content", new JSONObject().put("message", "text " + rpid));
    }

    @Test
    public void pinnedFirstDuplicatesDroppedAndMoreRowWhileCursorGoesOn() throws Exception {
        JSONObject page = new JSONObject()
                .put("cursor", new JSONObject().put("all_count", 3)
                        .put("pagination_reply", new JSONObject().put("next_offset", "abc")))
                .put("top_replies", new JSONArray().put(reply(7, "up")))
                .put("replies", new JSONArray().put(reply(7, "up")).put(reply(8, "a")).put(reply(9, "b")));
        // rpid 7 is both pinned and in replies and is listed once: compose, 7, 8, 9, load_more
        // make 5 rows; all_count gives 3, and next_offset becomes the cursor with more to load.
        panel.showComments(page, true, true);
        assertEquals(5, panel.items.size());
        assertEquals("comment_7", ((CommentItem) panel.items.get(1)).id);
        assertEquals("load_more", ((CommentItem) panel.items.get(4)).id);
        assertEquals(3, panel.commentCount);
        assertTrue(panel.hasMore);
        assertEquals("abc", panel.cursor);
    }

    @Test
    public void emptyFirstPageShowsOneEmptyRow() throws Exception {
        // Without a next offset there is no more to load; one empty row follows compose.
        JSONObject page = new JSONObject().put("cursor", new JSONObject().put("all_count", 0)).put("replies", new JSONArray());
        panel.showComments(page, true, true);
        assertEquals(2, panel.items.size());
        assertEquals("empty", ((CommentItem) panel.items.get(1)).id);
        assertFalse(panel.hasMore);
    }

    @Test
    public void backReturnsToThePageBeforeAndClosesOnTheFirst() {
        ArrayList first = new ArrayList();
        first.add(new CommentItem("speed", "Speed", null, 0, false, null, null, 0, 0, null, null, 8188));
        // showMenu opens the first page; setItems then pushes a second, so one page waits in
        // pending.
        CommentPanel.showMenu(panel, "Settings", first, 0, null, 12);
        ArrayList second = new ArrayList();
        second.add(new CommentItem("1.5", "1.5x", null, 0, false, null, null, 0, 0, null, null, 8188));
        CommentPanel.setItems(panel, "Speed", second, 0, null, 12);
        assertEquals(1, panel.pending.size());
        panel.navigateBack();
        assertEquals("Settings", panel.currentTitle);
        assertTrue(panel.hasMode());
        // The second back, from the first page, closes the panel.
        panel.navigateBack();
        assertFalse(panel.hasMode());
    }
}
