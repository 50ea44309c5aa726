package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The comments tab and the page stack of the side panel. */
@RunWith(RobolectricTestRunner.class)
public class CommentPanelTest {
    private CommentPanel panel;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        panel = new CommentPanel(activity, root);
        panel.mode = PageTab.COMMENTS;
    }

    private static JSONObject reply(long rpid, String name) throws Exception {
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
        panel.showComments(page, true, true);
        assertEquals(4, panel.items.size());
        assertEquals("comment_7", ((CommentItem) panel.items.get(0)).id);
        assertEquals("load_more", ((CommentItem) panel.items.get(3)).id);
        assertEquals(3, panel.commentCount);
        assertTrue(panel.hasMore);
        assertEquals("abc", panel.cursor);
    }

    @Test
    public void emptyFirstPageShowsOneEmptyRow() throws Exception {
        JSONObject page = new JSONObject().put("cursor", new JSONObject().put("all_count", 0)).put("replies", new JSONArray());
        panel.showComments(page, true, true);
        assertEquals(1, panel.items.size());
        assertEquals("empty", ((CommentItem) panel.items.get(0)).id);
        assertFalse(panel.hasMore);
    }

    @Test
    public void backReturnsToThePageBeforeAndClosesOnTheFirst() {
        ArrayList first = new ArrayList();
        first.add(new CommentItem("speed", "Speed", null, 0, false, null, null, 0, 0, null, null, 8188));
        CommentPanel.showMenu(panel, "Settings", first, 0, null, 12);
        ArrayList second = new ArrayList();
        second.add(new CommentItem("1.5", "1.5x", null, 0, false, null, null, 0, 0, null, null, 8188));
        CommentPanel.setItems(panel, "Speed", second, 0, null, 12);
        assertEquals(1, panel.pending.size());
        panel.navigateBack();
        assertEquals("Settings", panel.currentTitle);
        assertTrue(panel.hasMode());
        panel.navigateBack();
        assertFalse(panel.hasMode());
    }
}
