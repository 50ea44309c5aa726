/*
 * Tests FadingRecyclerView.focusItem on a 300×230 list with a top padding of 10 and forty
 * focusable rows, each 50 px tall. It covers a bound row that fits, a bound row that sticks out
 * past the bottom, and an unbound row that needs a scroll and a later layout. Row tops are 10 + 50
 * × position, so the numbers in the checks follow from that.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The app's TV list (TVRecyclerView): focusing a row scrolls it into view, bound or not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class FadingRecyclerViewTest {
    @Test
    public void focusItemScrollsOnlyTheOvershootAndReachesUnboundRows() {
        // A static screen width is set before the list is created, since it is shared global state
        // the list may read.
        AppContextHolder.screenWidthPx = 960;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FadingRecyclerView list = new FadingRecyclerView(activity);
        list.setPadding(0, 10, 0, 0);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setFocusable(true);
                row.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Row " + position);
            }

            @Override
            public int getItemCount() {
                return 40;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(300, 230));
        activity.setContentView(root);
        // Idling lays out the rows that fit: rows 0 to 4 cover 10..260 of the 230 px list.
        shadowOf(Looper.getMainLooper()).idle();

        // Row 3 (160..210) is bound and fits the 230 px list: focus without scrolling.
        list.focusItem(3);
        assertTrue(list.findViewHolderForLayoutPosition(3).itemView.hasFocus());
        assertEquals(0, list.computeVerticalScrollOffset());
        // Row 4 (210..260) overshoots the bottom by 30: exactly that much is scrolled.
        list.focusItem(4);
        View four = list.findViewHolderForLayoutPosition(4).itemView;
        assertTrue(four.hasFocus());
        // A bottom of exactly 230 shows a scroll of 30 px (260 − 230), not a jump that puts the
        // row at the top.
        assertEquals(230, four.getBottom());

        // Row 30 has no view yet: the list scrolls to it, then focuses it once it is laid out.
        list.focusItem(30);
        // Row 30 would sit at 10 + 1500 = 1510, so no view exists yet. The idle lets the scroll
        // and layout run before focus lands on the row.
        shadowOf(Looper.getMainLooper()).idle();
        View thirty = list.findViewHolderForLayoutPosition(30).itemView;
        assertTrue(thirty.hasFocus());
        assertTrue(thirty.getTop() >= 10 && thirty.getBottom() <= 230);
    }
}
