package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's TV grid: a ScreenGridView of four columns showing VideoCardViews through a
 * SelectionAdapter, driven with the D-pad as ContentGridView sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class ScreenGridViewTest {
    private Activity activity;
    private ScreenGridView grid;
    private SelectionAdapter adapter;
    private final List<VideoItem> shown = new ArrayList<>();
    private final List<Integer> needMore = new ArrayList<>();
    private int pagesLoaded;
    private int leftEdges;
    private int topEdges;
    private int bottomEdges;

    @Before
    public void setUp() {
        AppContextHolder.screenWidthPx = 960;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        grid = new ScreenGridView(activity);
        grid.setColumns(4);
        grid.setOnLeftEdge(() -> { leftEdges++; return null; });
        grid.setOnTopEdge(() -> { topEdges++; return null; });
        // Like the panels: a position in the last row asks for the next page of 8.
        adapter = new SelectionAdapter(item -> null, position -> {
            needMore.add((Integer) position);
            if ((Integer) position >= adapter.items.size() - adapter.getColumns() && pagesLoaded < 1) {
                pagesLoaded++;
                grid.post(() -> append(8));
            }
            return null;
        }, () -> null, () -> null, null, null, 4);
        grid.setAdapter(adapter);
        FrameLayout root = new FrameLayout(activity);
        root.addView(grid, new FrameLayout.LayoutParams(960, 2000));
        activity.setContentView(root);
    }

    private void append(int count) {
        List<VideoItem> next = new ArrayList<>(shown);
        for (int i = 0; i < count; i++) {
            int n = shown.size() + i;
            try {
                next.add(Preconditions.parseVideoCard(new JSONObject()
                        .put("bvid", "BV" + n).put("title", "Video " + n).put("aid", n + 1).put("duration", 60)));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        shown.clear();
        shown.addAll(next);
        adapter.replaceItems(next);
    }

    /** A key press as the window delivers it: an arrow nobody handles moves focus. */
    private void press(int keyCode) {
        if (!grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode))) {
            int direction = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                    : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT
                    : keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View focused = grid.findFocus();
            View next = focused == null ? null : focused.focusSearch(direction);
            if (next != null) {
                next.requestFocus(direction);
            }
        }
        grid.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bindsCardsMovesAcrossTheRowEndAndLoadsTheNextPage() {
        append(8);
        shadowOf(Looper.getMainLooper()).idle();
        grid.selectPosition(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(grid.getChildAt(0) instanceof VideoCardView);
        assertEquals("Video 0", ((VideoCardView) grid.getChildAt(0)).titleText.getText().toString());

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(3, grid.getSelectedPosition());
        // Down from the row end goes to the same column of the next, last row, whose cards asked
        // for the next page when they were bound.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(7, grid.getSelectedPosition());
        assertTrue(needMore.contains(7));
        assertEquals(16, adapter.getItemCount());
        assertEquals(16, grid.getAdapter().getItemCount());

        // Left in the first column and up in the first row leave the grid through its edges.
        grid.selectPosition(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, leftEdges);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(0, grid.getSelectedPosition());
        assertEquals(1, topEdges);
    }

    @Test
    public void anEmptyGridLeavesKeysAlone() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, grid.computeVerticalScrollRange());
        assertFalse(grid.interceptKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
        assertFalse(grid.interceptKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
        assertEquals(0, leftEdges);
        assertEquals(0, topEdges);
        assertTrue(needMore.isEmpty());
    }

    @Test
    public void theLastItemIsTheRightAndBottomEdge() {
        // The panel has no next page: the last row's cards ask for more but get none, so 6 items stay 6.
        pagesLoaded = 1;
        append(6);
        grid.setOnRightEdge(() -> { bottomEdges += 10; return null; });
        grid.setOnBottomEdge(() -> { bottomEdges++; return null; });
        shadowOf(Looper.getMainLooper()).idle();
        grid.selectPosition(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 5 is in column 1 of the last row, but it is the last item.
        assertTrue(grid.interceptKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        assertTrue(grid.interceptKey(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN)));
        assertEquals(11, bottomEdges);
        assertEquals(5, grid.getSelectedPosition());
        // A key-up is not an edge.
        assertFalse(grid.interceptKey(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN)));
    }

    @Test
    public void theQueryIsMarkedInATitleWhoseLowerCaseIsLonger() throws Exception {
        // "\u0130" (a Turkish capital I) lower-cases to two chars, so the mark must be found in the title as it is.
        pagesLoaded = 1;
        adapter.setQuery("vlog");
        List<VideoItem> items = new ArrayList<>();
        items.add(Preconditions.parseVideoCard(new JSONObject()
                .put("bvid", "BV1").put("title", "\u0130stanbul vlog").put("aid", 1).put("duration", 60)));
        adapter.replaceItems(items);
        shadowOf(Looper.getMainLooper()).idle();
        android.text.Spanned title = (android.text.Spanned) ((VideoCardView) grid.getChildAt(0)).titleText.getText();
        Object[] marks = title.getSpans(0, title.length(), android.text.style.ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(9, title.getSpanStart(marks[0]));
        assertEquals(13, title.getSpanEnd(marks[0]));
    }
}
